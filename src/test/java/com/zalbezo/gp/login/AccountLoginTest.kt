/*
 * Exercises the username and password login dialog against PlatformServer. A seed account logging
 * in hands its uid to the engine as an SDKPlatform.LoginRequest message. Server errors each show a
 * CommonDialog, and blank fields are refused before any eyouLogin call. Ticking auto login makes
 * the next LoginRequest log in with no input. Tests check what reached the engine through
 * engineReceived and, where a spinner is involved, that no LoadingView is left showing.
 */
package com.zalbezo.gp.login

import android.widget.CheckBox
import android.widget.EditText
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.widget.CommonDialog
import com.zalbezo.gp.widget.LoadingView
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class AccountLoginTest : GameTest() {

    @Test
    fun accountLoginHandsTheUidToTheEngine() {
        startGame()
        call("LoginRequest")
        val login = shownDialog()
        login.view<EditText>(R.id.et_username).setText(PlatformServer.SEED_USER)
        login.view<EditText>(R.id.et_pwd).setText(PlatformServer.SEED_PASSWORD)
        click(login.view(R.id.tv_login))
        waitUntil { engineReceived().isNotEmpty() }
        // The uid is looked up in the server's account table, so the assertion follows whatever
        // uid the server holds for the seed user.
        val uid = PlatformServer.accounts.values.first { it.username == PlatformServer.SEED_USER }.uid
        assertEquals(listOf("SDKPlatform.LoginRequest({\"uid\":\"$uid\"})"), engineReceived())
        assertTrue(ShadowDialog.getShownDialogs().none { it is LoadingView && it.isShowing })
    }

    /** Unknown user (201), wrong password (202) and a deleted account (254) each get their own message; no uid. */
    @Test
    fun serverErrorsAreShownAndSendNoUid() {
        val login = openLogin()
        val seed = PlatformServer.accounts.values.first()
        // Each triple holds a username, the deleted flag to put on the seed account, and the
        // expected message. The same seed record is reused, so setting deleted to true last turns
        // the wrong-password case into the deactivated case.
        for ((username, deleted, message) in listOf(Triple("nobody", false, R.string.username_not_registerd_text),
                Triple(seed.username!!, false, R.string.password_error_text), Triple(seed.username!!, true, R.string.account_deactivated_text))) {
            seed.deleted = deleted
            logIn(login, username, "wrong")
            // The wait ends when the top dialog is a CommonDialog, and dismissing it brings the
            // login dialog back on top for the next round.
            waitUntil { shownDialog() is CommonDialog }
            assertTrue(texts(shownDialog().window!!.decorView).contains(game.getString(message)))
            shownDialog().dismiss()
        }
        assertTrue(login.isShowing)
        assertTrue(ShadowDialog.getShownDialogs().none { it is LoadingView && it.isShowing })
        assertEquals(emptyList<String>(), engineReceived())
    }

    @Test
    fun emptyFieldsAreToldWithoutAskingTheServer() {
        val login = openLogin()
        // A password of a single space counts as empty, so the incomplete-fields message shows and
        // no eyouLogin call reaches the server.
        logIn(login, PlatformServer.SEED_USER, " ")
        assertTrue(texts(shownDialog().window!!.decorView).contains(game.getString(R.string.username_password_uncomplete_text)))
        assertEquals(emptyList<Map<String, String>>(), serverCalls("eyouLogin"))
    }

    @Test
    fun autoLoginLogsTheNextLoginRequestInWithoutATap() {
        val login = openLogin()
        click(login.view<CheckBox>(R.id.cb_auto_login))
        logIn(login, PlatformServer.SEED_USER, PlatformServer.SEED_PASSWORD)
        waitUntil { engineReceived().size == 1 }
        call("LoginRequest")
        waitUntil { engineReceived().size == 2 }
        assertEquals(List(2) { loginMessage(uidOf(PlatformServer.SEED_USER)) }, engineReceived())
    }
}
