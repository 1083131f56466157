/*
 * Exercises the forgotten-password dialog opened from the login screen. The forgetPwd helper fills
 * username and email and taps send past the repeated-tap guard, so one dialog can be submitted
 * several times. A matching account and address give a success toast and one mail to that address.
 * A malformed address is refused locally, while an unknown user and an address not on the account
 * each reach the server and get their own toast.
 */
package com.zalbezo.gp.login

import android.app.Dialog
import com.zalbezo.eyousdklib.R
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class ForgetPwdTest : GameTest() {

    private fun forgetPwd(dialog: Dialog, username: String, email: String) {
        type(dialog, R.id.et_username, username)
        type(dialog, R.id.et_email, email)
        clickAgain(dialog.view(R.id.tv_forget_pwd))
    }

    @Test
    fun forgottenPasswordMailsAResetLink() {
        PlatformServer.accounts.values.first { it.username == PlatformServer.SEED_USER }.email = "payer@example.com"
        click(openLogin().view(R.id.tv_forget_pwd))
        forgetPwd(shownDialog(), PlatformServer.SEED_USER, "payer@example.com")
        waitUntil { lastToast() == game.getString(R.string.email_sent_success_text) }
        assertEquals(listOf("payer@example.com"), PlatformServer.mails.map { it.to })
    }

    @Test
    fun badEmailUnknownUserAndOtherEmailAreToldApart() {
        PlatformServer.accounts.values.first { it.username == PlatformServer.SEED_USER }.email = "payer@example.com"
        click(openLogin().view(R.id.tv_forget_pwd))
        val dialog = shownDialog()
        forgetPwd(dialog, PlatformServer.SEED_USER, "payer.example.com")
        // Checked with no wait, since the malformed address is refused on the spot.
        assertEquals(game.getString(R.string.email_verification_failure_text), lastToast())
        forgetPwd(dialog, "nobody", "payer@example.com")
        waitUntil { lastToast() == "username not registered" }
        forgetPwd(dialog, PlatformServer.SEED_USER, "other@example.com")
        waitUntil { lastToast() == game.getString(R.string.email_error_code_303_text) }
        // Two calls, not three: only the unknown user and the other address reached forgetPwd, and
        // none of the three sent mail.
        assertEquals(2, serverCalls("forgetPwd").size)
        assertEquals(emptyList<PlatformServer.Mail>(), PlatformServer.mails)
    }
}
