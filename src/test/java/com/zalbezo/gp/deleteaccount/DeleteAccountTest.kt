/*
 * Walks EyouApi.deleteAccount's chain of dialogs: tips, a next step, then an agreement with a
 * checkbox whose confirm sends the request to PlatformServer. Views are found by id in the newest
 * dialog still showing, and tap waits out the click throttle when the same view is clicked again.
 * The tests check that the seeded account ends up deleted, that an unchecked agreement sends
 * nothing, that the server's refusal text is shown with the agreement kept open, and that cancel
 * returns to the tips.
 */
package com.zalbezo.gp.deleteaccount

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class DeleteAccountTest : GameTest() {

    /**
     * Looked up by username on each read, so it sees flags the server sets later, such as deleted.
     */
    private val seed get() = PlatformServer.accounts.values.first { it.username == PlatformServer.SEED_USER }

    /**
     * last picks the newest match, because an older dialog with the same id may still be showing
     * beneath it.
     */
    private fun dialogWith(id: Int) = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    /**
     * Views clicked once already in this test; only a repeat click on the same view object waits.
     */
    private val tapped = HashSet<View>()

    /** The same view again only after its 800 ms (wall clock) throttle. */
    private fun tap(id: Int) {
        val view = dialogWith(id).findViewById<View>(id)
        // HashSet.add returns false for a view already clicked, and 850 ms clears the 800 ms
        // throttle with 50 ms to spare.
        if (!tapped.add(view)) Thread.sleep(850)
        click(view)
    }

    private fun message() = dialogWith(R.id.tv_common_dialog_message).findViewById<TextView>(R.id.tv_common_dialog_message).text.toString()

    /**
     * Two confirms: the first leaves the tips for the next step, the second opens the agreement
     * each test then works on.
     */
    private fun toAgreement(uid: String) {
        startGame()
        EyouApi.deleteAccount(game, uid)
        idle()
        tap(R.id.tv_confirm)
        tap(R.id.tv_confirm)
    }

    @Test
    fun deleteAccountGoesThroughTipsNextAndAgreementToTheServer() {
        toAgreement(seed.uid)
        dialogWith(R.id.cb_agreement_select).findViewById<CheckBox>(R.id.cb_agreement_select).isChecked = true
        tap(R.id.tv_confirm)
        // message() throws while no message dialog is showing, so runCatching keeps the wait going
        // until the completion message appears.
        waitUntil { seed.deleted && runCatching { message() }.isSuccess }
        assertEquals(game.getString(R.string.delete_account_complete_text), message())
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.cb_agreement_select) != null })
    }

    @Test
    fun agreementMustBeCheckedAndServerRefusalIsShown() {
        // 999999 is an uid the server does not know, which is what makes it refuse later in this
        // test.
        toAgreement("999999")
        tap(R.id.tv_confirm)
        assertEquals(game.getString(R.string.delete_account_select_notice), message())
        assertFalse(ArrayList(PlatformServer.calls).any { it.first == "deleteAccount" })

        // The notice is dismissed with its positive button before the box on the agreement is
        // checked.
        tap(R.id.btn_common_dialog_positive)
        dialogWith(R.id.cb_agreement_select).findViewById<CheckBox>(R.id.cb_agreement_select).isChecked = true
        tap(R.id.tv_confirm)
        waitUntil { runCatching { message() }.isSuccess }
        assertEquals("unknown user", message())
        // A refusal leaves the agreement open.
        assertTrue(dialogWith(R.id.cb_agreement_select).isShowing)
    }

    @Test
    fun cancellingTheNextStepReturnsToTheTips() {
        startGame()
        EyouApi.deleteAccount(game, seed.uid)
        idle()
        val tips = dialogWith(R.id.tv_confirm)
        tap(R.id.tv_confirm)
        // The tips close while the next step is shown, and cancel brings back the same tips
        // dialog.
        assertFalse(tips.isShowing)
        tap(R.id.tv_cancel)
        assertTrue(tips.isShowing)
    }
}
