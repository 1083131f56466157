/*
 * Logs in with Facebook twice from the login dialog. The first tap starts an activity for a
 * result, which is answered with FacebookStandInActivity's reply. The second tap starts no
 * activity and still logs in. Both logins must send the same account's uid to the engine, and
 * uploadFBUserInfo must be called exactly once and leave the profile name on the account.
 */
package com.zalbezo.gp.login

import android.app.Activity
import com.facebook.FacebookStandInActivity
import com.zalbezo.eyousdklib.R
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class FacebookLoginTest : GameTest() {

    /** The first login goes through the login screen; the next one uses the cached token; the profile goes up once. */
    @Test
    fun facebookLoginThenCachedTokenLoginUploadsTheProfileOnce() {
        click(openLogin().view(R.id.tv_fb_login))
        val request = shadowOf(game).nextStartedActivityForResult
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, FacebookStandInActivity.answer(request.intent))
        waitUntil { engineReceived().size == 1 && serverCalls("uploadFBUserInfo").isNotEmpty() }
        call("LoginRequest")
        click(shownDialog().view(R.id.tv_fb_login))
        // Null here means the second login started no Facebook screen.
        assertNull(shadowOf(game).nextStartedActivityForResult)
        waitUntil { engineReceived().size == 2 }
        idle()
        // Idling and then sleeping gives a late second upload time to land before the upload count
        // is checked.
        Thread.sleep(300)
        val account = PlatformServer.accounts.values.single { it.fbIds.isNotEmpty() }
        assertEquals(List(2) { loginMessage(account.uid) }, engineReceived())
        assertEquals(1, serverCalls("uploadFBUserInfo").size)
        assertEquals(FacebookStandInActivity.TEST_USER_NAME, account.fbProfile?.get("name"))
    }
}
