/*
 * Drives the float ball's account centre for a logged-in role: the ID title and pay row, customer
 * service, binding a tourist or Google account to a name, binding a phone by SMS code and changing
 * the password by phone. It builds on FloatGame, whose helpers log in and report a role, open
 * float menu items, tap and type in dialogs and read toasts and started activities.
 * PlatformServer's static accounts and smsCodes are set up before a step and read back after it to
 * check what the forms sent. Each step waits for its dialog before typing, since many of them open
 * only after a server reply.
 */
package com.zalbezo.gp.floats

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.googlepay.ui.MorePayActivity
import com.zalbezo.gp.im.ui.IMActivity
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountCentreTest : FloatGame() {

    /**
     * Looked up by username on each read, so changes the server makes to the account, such as
     * phone and password, are seen.
     */
    private val seed get() = PlatformServer.accounts.values.first { it.username == PlatformServer.SEED_USER }

    /**
     * Opens the account item from the float menu and returns the title of the dialog holding
     * bind_phone_rl, the account centre.
     */
    private fun accountCentre(): View {
        pick(R.id.ll_float_account)
        return dialogWith(R.id.bind_phone_rl).findViewById(R.id.tv_title)
    }

    private fun seedInRole() = inRole { accountLogin(PlatformServer.SEED_USER, PlatformServer.SEED_PASSWORD) }

    /**
     * Collects every view with the id under v, v first and then its children depth-first, unlike
     * findViewById which stops at the first; every country row shares the id country_select_rl.
     */
    private fun views(v: View, id: Int): List<View> =
        (if (v.id == id) listOf(v) else emptyList()) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), id) } } ?: emptyList())

    private fun chooseCountry(name: String) {
        tap(R.id.country_select_rl)
        idle()
        // The rows are searched from the list dialog's decor view, and the one whose texts include
        // the name is clicked; first throws if no row has it.
        val list = dialogWith(R.id.rv_country_select).window!!.decorView
        click(views(list, R.id.country_select_rl).first { name in texts(it) })
    }

    /**
     * The old code for the phone and the stored token are cleared first, so the wait passes only
     * on a fresh code from this tap; the code returned is the one the server recorded.
     */
    private fun smsCode(phone: String): String {
        PlatformServer.smsCodes.remove(phone)
        SpUtils.putSpValue(game, "phone_code_token", "")
        tap(R.id.tv_get_code)
        waitUntil { PlatformServer.smsCodes.containsKey(phone) && SpUtils.getSpValue(game, "phone_code_token", "") != "" }
        return PlatformServer.smsCodes[phone]!!
    }

    @Test
    fun accountCentreShowsTheIdAndOpensPayWhenThePaymentFlagIsOn() {
        seedInRole()
        val title = accountCentre() as TextView
        // The title is the resource text followed by the uid in brackets, so uid 900004 would give
        // a suffix of (ID:900004).
        assertEquals(str(R.string.float_account_title_text) + "(ID:$uid)", title.text.toString())
        assertEquals(View.GONE, dialogWith(R.id.user_binding_rl).findViewById<View>(R.id.user_binding_rl).visibility)
        tap(R.id.pay_rl)
        val pay = started().single { it.component?.className == MorePayActivity::class.java.name }
        // The pay screen gets the role's server and role, the uid and a cText with no content.
        assertEquals(listOf("s1", "r1", uid, ""), listOf("serverId", "roleId", "sdkUid", "cText").map { pay.getStringExtra(it) })
    }

    @Test
    fun withThePaymentFlagOffThereIsNoPayRowAndCustomerServiceOpens() {
        // Set before the login so the account centre is built with payments off.
        PlatformServer.paymentFlag = "0"
        seedInRole()
        accountCentre()
        assertEquals(View.GONE, dialogWith(R.id.pay_rl).findViewById<View>(R.id.pay_rl).visibility)
        tap(R.id.customer_rl)
        var im: Intent? = null
        // ?: im keeps an intent found on an earlier poll, so a later poll that misses it does not
        // set im back to null.
        waitUntil { im = started().firstOrNull { it.component?.className == IMActivity::class.java.name } ?: im; im != null }
        assertEquals(uid, im!!.getStringExtra("sdkUid"))
    }

    @Test
    fun touristBindsTheGuestAccountToAName() {
        inRole { tap(R.id.tv_tourist_login) }
        accountCentre()
        tap(R.id.user_binding_rl)
        assertEquals(str(R.string.tourist_bind_text), (dialogWith(R.id.tv_tourist_bind).findViewById<TextView>(R.id.tv_title)).text.toString())
        val bind = dialogWith(R.id.tv_tourist_bind)
        type(R.id.et_username, "named_guest")
        type(R.id.et_pwd, "pass99")
        type(R.id.et_pwd_again, "pass99")
        tap(R.id.tv_tourist_bind)
        // The bind dialog closing marks the server's success; the account then has the new name
        // and password, is no longer a tourist, and istour is stored as "0".
        waitUntil { !bind.isShowing }
        assertEquals(str(R.string.tourist_bind_success_text), toast())
        val account = PlatformServer.accounts[uid]!!
        assertEquals(listOf("named_guest", "pass99", false), listOf(account.username, account.password, account.tourist))
        assertEquals("0", SpUtils.getSpValue(game, "istour", ""))
    }

    @Test
    fun bindFormRejectsEmptyFieldsMismatchedPasswordsAndATakenName() {
        inRole { tap(R.id.tv_tourist_login) }
        accountCentre()
        tap(R.id.user_binding_rl)
        type(R.id.et_username, "named_guest")
        type(R.id.et_pwd, "pass99")
        // With the second password empty the confirm toasts content_can_not_be_empty, then the
        // mismatched pass98 toasts two_password_does_not_match, and neither reaches the server.
        tap(R.id.tv_tourist_bind)
        assertEquals(str(R.string.content_can_not_be_empty), toast())
        type(R.id.et_pwd_again, "pass98")
        tap(R.id.tv_tourist_bind)
        assertEquals(str(R.string.two_password_does_not_match), toast())
        assertFalse(ArrayList(PlatformServer.calls).any { it.first == "touristBind" })

        // A name the server already holds: the failure toast ends with the server's message and
        // the form stays open.
        type(R.id.et_username, PlatformServer.SEED_USER)
        type(R.id.et_pwd_again, "pass99")
        tap(R.id.tv_tourist_bind)
        // The server's answer comes later, so the wait is for the toast to change from the
        // mismatch text.
        waitUntil { toast() != str(R.string.two_password_does_not_match) }
        assertEquals(str(R.string.tourist_bind_fail_text) + "username already exists", toast())
        assertTrue(dialogWith(R.id.tv_tourist_bind).isShowing)
    }

    @Test
    fun googleAccountWithoutANameIsBoundToOne() {
        inRole {
            tap(R.id.tv_google_login)
            val request = shadowOf(game).nextStartedActivityForResult
            // The sign-in request's own intent is sent back as its result with RESULT_OK.
            shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, request.intent)
        }
        accountCentre()
        tap(R.id.user_binding_rl)
        // A Google account gets the same form under the eyou_bind_text title, and success stores
        // eyou_is_bound as "1".
        assertEquals(str(R.string.eyou_bind_text), (dialogWith(R.id.tv_tourist_bind).findViewById<TextView>(R.id.tv_title)).text.toString())
        type(R.id.et_username, "google_named")
        type(R.id.et_pwd, "pass77")
        type(R.id.et_pwd_again, "pass77")
        tap(R.id.tv_tourist_bind)
        waitUntil { SpUtils.getSpValue(game, "eyou_is_bound", "") == "1" }
        assertEquals(str(R.string.tourist_bind_success_text), toast())
        assertEquals(listOf("google_named", "pass77"), PlatformServer.accounts[uid]!!.let { listOf(it.username, it.password) })
    }

    @Test
    fun phoneIsBoundWithACountryAndTheSmsCode() {
        seedInRole()
        accountCentre()
        tap(R.id.bind_phone_rl)
        // dialogWith fails until the phone dialog is up, so runCatching keeps the wait going.
        waitUntil { runCatching { dialogWith(R.id.iv_phone_clear) }.isSuccess }
        chooseCountry("Argentina")
        assertEquals("54", dialogWith(R.id.iv_phone_clear).findViewById<TextView>(R.id.tv_country_code).text.toString())
        type(R.id.et_phone, "1122334455")
        // The server records the code under the dialling code plus the number: 54 and 1122334455
        // give 541122334455.
        val code = smsCode("541122334455")
        // A code sure to be wrong: 000000, or 111111 if 000000 happens to be the code sent.
        type(R.id.et_code, "000000".takeIf { it != code } ?: "111111")
        tap(R.id.tv_confirm)
        waitUntil { toast()?.startsWith(str(R.string.bind_fail_text)) == true }
        // The wrong code leaves the account without a phone.
        assertNull(seed.phone)

        // A fresh code is requested, which clears the old one, before the right code is typed.
        type(R.id.et_code, smsCode("541122334455"))
        tap(R.id.tv_confirm)
        waitUntil { seed.phone != null && toast() == str(R.string.bind_success_text) }
        assertEquals("541122334455", seed.phone)
        // The account centre is still open after the phone is bound.
        assertTrue(dialogWith(R.id.bind_phone_rl).isShowing)

        // With a phone bound, the same row now opens the dialog holding tv_bind_confirm.
        tap(R.id.bind_phone_rl)
        waitUntil { runCatching { dialogWith(R.id.tv_bind_confirm) }.isSuccess }
    }

    @Test
    fun passwordIsChangedByPhone() {
        seedInRole()
        // The phone is set straight on the server's account, so the password dialog can take the
        // phone path.
        seed.phone = "541122334455"
        accountCentre()
        tap(R.id.update_pwd_rl)
        waitUntil { runCatching { dialogWith(R.id.et_old_pwd) }.isSuccess }
        chooseCountry("Argentina")
        type(R.id.et_phone, "1122334455")
        type(R.id.et_code, smsCode("541122334455"))
        type(R.id.et_old_pwd, PlatformServer.SEED_PASSWORD)
        type(R.id.et_new_pwd, "newpass1")
        type(R.id.et_new_pwd_again, "newpass1")
        tap(R.id.tv_confirm)
        waitUntil { toast() == str(R.string.update_success_text) }
        assertEquals("newpass1", seed.password)
        assertTrue(dialogWith(R.id.bind_phone_rl).isShowing)
    }

    @Test
    fun changingThePasswordWithoutABoundPhoneLeadsToBindingOne() {
        seedInRole()
        accountCentre()
        tap(R.id.update_pwd_rl)
        // Without a phone the row opens a prompt whose confirm leads on to the phone-binding
        // dialog.
        waitUntil { runCatching { dialogWith(R.id.tv_unbind_confirm) }.isSuccess }
        tap(R.id.tv_unbind_confirm)
        assertTrue(dialogWith(R.id.iv_phone_clear).isShowing)
    }
}
