/*
 * Covers Google sign-in from the login dialog. A successful result from SignInStandInActivity
 * leads to one server account with that Google id, whose uid is sent to the engine. A cancelled
 * result only raises the link_error toast and makes no googleLogin call. Setting PlatformServer's
 * googleloginflag and isLoginBtn to "0" hides the Google and tourist buttons as GONE.
 */
package com.zalbezo.gp.login

import android.app.Activity
import android.view.View
import com.google.android.gms.auth.api.signin.SignInStandInActivity
import com.zalbezo.eyousdklib.R
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class GoogleLoginTest : GameTest() {

    @Test
    fun googleSignInLogsInThroughTheServer() {
        val login = openLogin()
        // The button starts out VISIBLE under the server's default switches, which the hiding test
        // then turns off.
        assertEquals(View.VISIBLE, login.view<View>(R.id.tv_google_login).visibility)
        click(login.view(R.id.tv_google_login))
        val request = shadowOf(game).nextStartedActivityForResult
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, SignInStandInActivity.answer(request.intent))
        waitUntil { engineReceived().isNotEmpty() }
        // single needs exactly one account with the test Google id, so a duplicate account for
        // that id fails this lookup.
        val account = PlatformServer.accounts.values.single { it.googleId == SignInStandInActivity.TEST_ACCOUNT_ID }
        assertEquals(listOf(loginMessage(account.uid)), engineReceived())
    }

    @Test
    fun serverSwitchesHideTheGoogleAndTouristButtons() {
        PlatformServer.googleloginflag = "0"
        PlatformServer.isLoginBtn = "0"
        val login = openLogin()
        assertEquals(View.GONE, login.view<View>(R.id.tv_google_login).visibility)
        assertEquals(View.GONE, login.view<View>(R.id.tv_tourist_login).visibility)
    }

    @Test
    fun cancelledSignInOnlyToldByAToast() {
        click(openLogin().view(R.id.tv_google_login))
        val request = shadowOf(game).nextStartedActivityForResult
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_CANCELED, SignInStandInActivity.cancelled())
        // Checked right after the result, with no wait, so the toast appears within the result
        // handling.
        assertEquals(game.getString(R.string.link_error), lastToast())
        assertEquals(emptyList<Map<String, String>>(), serverCalls("googleLogin"))
    }
}
