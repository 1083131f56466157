/*
 * Drives LineManager's LINE login on the game activity and records each listener callback in
 * answers as "token|userId", "error:<text>" or "cancel". The lineLogin helper initialises
 * LineManager with the channel, asks for the SDK info, then polls until the wanted number of
 * answers has arrived. While it polls, it hands any login screen started for a result to the
 * test's onScreen callback. The tests cover a login through that screen, a stored unexpired token,
 * a stored token whose user id was removed, and cancelled or failed results.
 */
package com.zalbezo.gp.line

import android.app.Activity
import android.content.Intent
import com.linecorp.linesdk.LineAccessToken
import com.linecorp.linesdk.LineProfile
import com.linecorp.linesdk.StandInTokenStore
import com.linecorp.linesdk.auth.LineLoginStandInActivity
import com.zalbezo.common.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.GameTest
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class LineLoginTest : GameTest() {

    private val channel = "1650000001"
    private val answers = CopyOnWriteArrayList<String>()
    private val listener = object : OnLineSdkListener {
        override fun onSuccess(accessToken: String, lineUserId: String) { answers += "$accessToken|$lineUserId" }
        override fun onError(error: String) { answers += "error:$error" }
        override fun onCancel() { answers += "cancel" }
    }

    /** LINE login asked for on the game's activity, [onScreen] playing its login screen; the answers once [count] came. */
    private fun lineLogin(count: Int = 1, onScreen: (Intent) -> Unit = {}): List<String> {
        LineManager.init(game, channel)
        LineManager.getLineSdkInfo(game, channel, listener)
        waitUntil {
            // Robolectric removes the intent when nextStartedActivityForResult is read, so
            // onScreen runs once per started screen even though the condition is polled many
            // times.
            shadowOf(game).nextStartedActivityForResult?.let { onScreen(it.intent) }
            answers.size >= count
        }
        return answers
    }

    @Test
    fun lineLoginThroughItsScreenHandsBackTheTokenAndUserId() {
        startGame()
        val answers = lineLogin { shadowOf(game).receiveResult(it, Activity.RESULT_OK, LineLoginStandInActivity.answer(game, it)) }
        // The token is read back from StandInTokenStore after the login, so the expected answer
        // follows whatever token string the login saved for this channel.
        val token = StandInTokenStore.token(game, channel)!!.tokenString
        assertEquals(listOf("$token|${LineLoginStandInActivity.TEST_USER_ID}"), answers)
    }

    @Test
    fun aValidStoredTokenNeedsNoScreen() {
        startGame()
        // The token expires a minute after now, so login answers from the store and no login
        // screen is started.
        StandInTokenStore.save(game, channel, LineAccessToken("stored", System.currentTimeMillis() + 60_000), LineProfile("U42", "P"))
        assertEquals(listOf("stored|U42"), lineLogin())
    }

    @Test
    fun aValidTokenWhoseProfileCannotBeReadIsAnError() {
        startGame()
        StandInTokenStore.save(game, channel, LineAccessToken("stored", System.currentTimeMillis() + 60_000), LineProfile("U42", "P"))
        // Removing only the user_id key leaves the token in place with no readable profile, and
        // this must surface as the plain connect error.
        game.getSharedPreferences("linesdk_stand_in_$channel", 0).edit().remove("user_id").commit()
        assertEquals(listOf("error:" + game.getString(R.string.line_connect_error)), lineLogin())
    }

    @Test
    fun aCancelledOrFailedLoginIsReported() {
        startGame()
        lineLogin(2) {
            // Both results are fed in one poll, which is why lineLogin waits for two answers. The
            // cancel intent gives "cancel" and the null intent gives the connect error with "-1"
            // appended, and the answers are compared as a set so their order is free.
            sdk.onActivityResult(LineManager.LINE_REQUEST_CODE, Activity.RESULT_CANCELED, LineLoginStandInActivity.cancelled())
            sdk.onActivityResult(LineManager.LINE_REQUEST_CODE, Activity.RESULT_CANCELED, null)
        }
        assertEquals(setOf("cancel", "error:" + game.getString(R.string.line_connect_error) + "-1"), answers.toSet())
    }
}
