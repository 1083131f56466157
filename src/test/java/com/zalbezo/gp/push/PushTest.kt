/*
 * Feeds FCM messages and tokens straight into a MyFirebaseMessagingService built by Robolectric,
 * and checks the outcome by screen state. With the screen interactive, a data message with a body,
 * or a notification part, posts a notification titled "Game" that opens AuthorizationActivity, and
 * the device vibrates. A data message without a body posts nothing. With the screen off, the
 * service starts AlarmScreenActivity instead, which shows the body, takes later messages through
 * new intents, and finishes when tapped. A new token becomes AppsFlyer's uninstall token.
 */
package com.zalbezo.gp.push

import android.app.Notification
import android.app.NotificationManager
import android.os.PowerManager
import android.os.Vibrator
import android.widget.TextView
import com.appsflyer.AppsFlyerLib
import com.dravirel.xjhx.AuthorizationActivity
import com.google.firebase.messaging.RemoteMessage
import com.zalbezo.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** FCM messages and tokens reaching MyFirebaseMessagingService. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service by lazy { Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get() }

    /** The host plays the bundled notification clip (Robolectric knows no media of its own). */
    @Before
    fun clip() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }

    /**
     * Sets what PowerManager reports as interactive, which decides between a posted notification
     * and the lock-screen page.
     */
    private fun screenOn(on: Boolean) = shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(on)

    /**
     * The message goes straight to onMessageReceived, built from a data map and an optional
     * notification body.
     */
    private fun receive(data: Map<String, String>, notificationBody: String? = null) =
        service.onMessageReceived(RemoteMessage(data, notificationBody))

    private fun vibrating() = shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun messageWithTheScreenOnPostsANotificationThatOpensTheGame() {
        screenOn(true)
        receive(mapOf("body" to "Your energy is full", "sound" to "1"))
        val posted = notifications().single()
        assertEquals("Game" to "Your energy is full",
            posted.extras.getString(Notification.EXTRA_TITLE) to posted.extras.getString(Notification.EXTRA_TEXT))
        // The content intent is read back through its shadow to find the activity it starts.
        assertEquals(AuthorizationActivity::class.java.name, shadowOf(posted.contentIntent).savedIntent.component!!.className)
        assertTrue(vibrating())
    }

    @Test
    fun aNotificationPartIsPostedAndADataPartWithoutBodyIsNot() {
        screenOn(true)
        receive(mapOf("sound" to "1"))
        assertTrue(notifications().isEmpty())
        receive(emptyMap(), "Server maintenance at 10:00")
        assertEquals("Server maintenance at 10:00", notifications().single().extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun messageWithTheScreenOffOpensTheLockScreenPageWhichShowsLaterMessagesAndClosesOnTap() {
        screenOn(false)
        receive(mapOf("body" to "first"))
        assertTrue(notifications().isEmpty())
        val started = shadowOf(app).nextStartedActivity
        assertEquals(AlarmScreenActivity::class.java.name, started.component!!.className)
        // The started intent is replayed into a full activity lifecycle with setup, and the page
        // shows the body it carries.
        val page = Robolectric.buildActivity(AlarmScreenActivity::class.java, started).setup()
        val text = page.get().findViewById<TextView>(R.id.tv_receive_message)
        assertEquals("first", text.text.toString())
        assertTrue(vibrating())

        // singleInstance (manifest): the running page gets the next message through onNewIntent
        receive(mapOf("body" to "second"))
        // The second message again only starts the activity, and delivering that intent with
        // newIntent updates the text view found before.
        page.newIntent(shadowOf(app).nextStartedActivity)
        assertEquals("second", text.text.toString())

        // A tap on screen_layout is enough to finish the page.
        page.get().findViewById<android.view.View>(R.id.screen_layout).performClick()
        assertTrue(page.get().isFinishing)
    }

    @Test
    fun aNewTokenGoesToAppsFlyerForUninstallTracking() {
        service.onNewToken("fcm-token-2")
        assertEquals("fcm-token-2", AppsFlyerLib.getInstance().uninstallToken)
    }
}
