/*
 * Drives UnityPlayerActivity's start under Robolectric and checks what SDK start-up leaves behind:
 * the splash dialog, the services it initialises, the server switches it stores through SpUtils,
 * the lifecycle hooks and the activity-result path for sign-in. Each test first sets static state
 * on PlatformServer and the library classes, then starts the game and reads that shared state
 * back. Values the SDK writes later, such as the push token and the server's switches, are read
 * through waitUntil rather than asserted at once.
 */
package com.dravirel.xjhx

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import com.adjust.sdk.Adjust
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookStandInActivity
import com.facebook.appevents.AppEventsLogger
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.SignInStandInActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.ironsource.mediationsdk.IronSource
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouSDK
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.facebook.OnFacebookLoginListener
import com.zalbezo.gp.floats.ui.FloatLayout
import com.zalbezo.gp.google.GoogleServiceManager
import com.zalbezo.gp.google.OnGoogleLoginListener
import com.zalbezo.gp.googlepay.EyouGmPayV6
import com.zalbezo.gp.network.launchCoroutine
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.server.PlatformServer
import kotlinx.coroutines.awaitCancellation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import testsupport.GameTest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Start and SDK init, and the lifecycle, from UnityPlayerActivity's start. */
@RunWith(RobolectricTestRunner::class)
class SdkStartTest : GameTest() {

    /**
     * Reads a stored value through SpUtils with "" as the fallback, so isNotEmpty() on the token
     * tells whether it was written at all.
     */
    private fun sp(key: String) = SpUtils.getSpValue(game, key, "")

    /**
     * Picks the splash out of every dialog shown so far by its vv_splash view; first throws
     * NoSuchElementException when none was shown, which fails the test.
     */
    private fun splash(): Dialog = ShadowDialog.getShownDialogs().first { it.findViewById<android.view.View>(R.id.vv_splash) != null }

    @Test
    fun startShowsTheSplashInitialisesTheServicesAndStoresTheServersSwitches() {
        // the float switch a previous run's upgrade check stored
        SpUtils.putSpValue(RuntimeEnvironment.getApplication(), "isShowFloat", "1")
        // The server answers "0" for the float while the stored value is "1", so the ball is
        // attached from the stored switch, and only afterwards does the server's "0" replace it in
        // storage, as the wait below checks.
        PlatformServer.isShowFloat = "0"; PlatformServer.googleloginflag = "0"; PlatformServer.isCountDown = "1"
        // Library flags are static and outlive a test, so they are reset here to make the asserts
        // see only what this start did.
        AppEventsLogger.appActivated = false
        AppsFlyerLib.getInstance().currencyCode = null
        FirebaseAnalytics.loggedEvents.clear()

        startGame()

        assertTrue(splash().isShowing)
        assertTrue(AppEventsLogger.appActivated)
        // No assert: the test rests on getInstance succeeding once the start has run.
        FirebaseApp.getInstance()
        assertEquals("USD", AppsFlyerLib.getInstance().currencyCode)
        // The event log was cleared above, so exactly one event, gg_sdk_init, must be there; a
        // second init event would fail the equality.
        assertEquals(listOf("gg_sdk_init"), FirebaseAnalytics.loggedEvents.map { it.name })
        assertTrue(EyouGmPayV6.getInstance(game).billingClient.isReady)
        assertTrue(FloatLayout.getInstance(game).isAttachedToWindow)
        // Both values are written after the start returns, so they are polled; the token check
        // also makes sure there is a token for the relaunch below.
        waitUntil { sp("isShowFloat") == "0" && sp("fcm_token").isNotEmpty() }
        // googleloginflag and isCountDown mirror the server values set above ("0" and "1"), while
        // isLoginBtn is stored as "1" without being set in this test.
        assertEquals(listOf("0", "1", "1"), listOf("googleloginflag", "isCountDown", "isLoginBtn").map(::sp))
        game.application.onCreate() // the next launch hands Adjust the push token this one stored
        assertEquals(sp("fcm_token"), Adjust.pushToken)
    }

    @Test
    fun floatBallStaysOffWhenTheStoredSwitchIsOff() {
        SpUtils.putSpValue(RuntimeEnvironment.getApplication(), "isShowFloat", "0")
        startGame()
        assertFalse(FloatLayout.getInstance(game).isAttachedToWindow)
    }

    @Test
    fun resumeDismissesTheSplashAndResumesIronSource() {
        // Built by hand instead of through startGame so the controller stays at hand to drive
        // pause and resume.
        val controller: ActivityController<UnityPlayerActivity> =
            Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        // game is reassigned so the inherited helpers act on this activity.
        game = controller.get()
        idle()
        val splash = splash()
        // shown, then the first resume: the splash closes on the next one (SplashDialog's count)
        assertTrue(splash.isShowing)
        // After pause the IronSource flag is false, so seeing it true after the next resume shows
        // the resume hook reached IronSource.
        controller.pause()
        assertFalse(IronSource.resumed)
        controller.resume()
        assertTrue(IronSource.resumed)
        assertFalse(splash.isShowing)
    }

    @Test
    fun activityResultsReachGoogleAndFacebookSignIn() {
        startGame()
        // Each listener writes only on success; error and cancel leave the local empty, so a
        // failed sign-in fails the equality asserts below.
        var google = ""
        var facebook = ""
        GoogleServiceManager.getGoogleLoginInfo(game, object : OnGoogleLoginListener {
            override fun onSuccess(accId: String, email: String) { google = accId }
            override fun onError(error: String) {}
            override fun onCancel() {}
        })
        // The Google request is answered before Facebook's login starts its own, so each answer
        // goes to the request it belongs to.
        answerNextRequest(SignInStandInActivity::answer)
        FacebookManager.facebookLogin(game, object : OnFacebookLoginListener {
            override fun onSuccess(result: LoginResult) { facebook = result.accessToken.userId }
            override fun onError(error: String) {}
            override fun onCancel() {}
        })
        answerNextRequest(FacebookStandInActivity::answer)
        assertEquals(SignInStandInActivity.TEST_ACCOUNT_ID, google)
        assertEquals(FacebookStandInActivity.TEST_USER_ID, facebook)
    }

    /** SDKDelegate.onDestroy ends the process, so its SDK part is run alone. */
    @Test
    fun sdkDestroyCancelsNetworkWorkAndEndsBilling() {
        startGame()
        // started makes sure the coroutine is running before onDestroy; cancelled counts down in
        // finally, which runs when awaitCancellation is ended by cancellation.
        val started = CountDownLatch(1)
        val cancelled = CountDownLatch(1)
        launchCoroutine(game, {
            started.countDown()
            try { awaitCancellation() } finally { cancelled.countDown() }
        }, {}, false)
        // await returns false after five seconds, so a coroutine that never starts or is never
        // cancelled fails the assert rather than hanging the test.
        assertTrue(started.await(5, TimeUnit.SECONDS))
        EyouSDK.getInstance().onDestroy()
        assertTrue(cancelled.await(5, TimeUnit.SECONDS))
        // After onDestroy the billing client is no longer ready.
        assertFalse(EyouGmPayV6.getInstance(game).billingClient.isReady)
    }

    /** The stand-in's answer to the request the game started for a result, through the activity. */
    private fun answerNextRequest(answer: (Intent) -> Intent) {
        // Takes the next intent the game started for a result, lets answer build the reply from it
        // and hands that back to the game with RESULT_OK.
        val request = shadowOf(game).nextStartedActivityForResult.intent
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, answer(request))
        // The queued work is run before the caller reads the listener values.
        idle()
    }
}
