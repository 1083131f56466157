/*
 * Tests the free-purchase campaign that the "FreePurchase" engine call opens, run against the fake
 * PlatformServer and the test BillingClient. Each test logs in with loginGame and sends the call
 * for a sku. It then follows the dialogs in turn: the info dialog with its pay button, the action
 * dialog with its gift and refund buttons, and a common notice whose text message() reads before
 * closing it. Campaign and account state are set directly on PlatformServer before a call, and
 * that state decides which notice comes up.
 */
package com.zalbezo.gp.freepurchase

import android.app.Dialog
import android.content.ContextWrapper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.unity3d.player.UnityPlayer
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.googlepay.PayTestSupport.loginGame
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class FreePurchaseTest : GameTest() {

    /**
     * The cpOrderId is "fp-" plus the sku, so each sku gets its own order id, while server and
     * role stay s1/r1.
     */
    private fun freePurchase(sku: String) = call("FreePurchase",
        """{"serverId":"s1","roleid":"r1","product":"Starter pack","amount":"4.99","cpOrderId":"fp-$sku","googleSku":"$sku"}""")

    /** The next dialog shown that holds [id]. */
    private fun dialogWith(id: Int): Dialog {
        // Waiting for a dialog that both shows and holds id skips a notice that was just closed
        // but is still the latest one shown.
        waitUntil { shownDialog()?.isShowing == true && shownDialog().findViewById<View>(id) != null }
        return shownDialog()
    }

    /** The message of the notice shown next; the notice is then closed with its button. */
    private fun message(): String {
        val notice = dialogWith(R.id.tv_common_dialog_message)
        // The notice is closed after its text is read, so a later dialogWith cannot find the same
        // notice again.
        return notice.view<TextView>(R.id.tv_common_dialog_message).text.toString()
            .also { click(notice.view(R.id.btn_common_dialog_positive)) }
    }

    /** Pays the offer of the info dialog (paid store); the dialog then re-reads the campaign: the action dialog. */
    private fun payTheOffer(sku: String): Dialog {
        // With this flag set the store completes the purchase as paid.
        BillingClient.testPurchasesPaid = true
        freePurchase(sku)
        click(dialogWith(R.id.tv_pay).view(R.id.tv_pay))
        // Once payment ends, the info dialog re-reads the campaign and the action dialog with the
        // gift button replaces it.
        return dialogWith(R.id.tv_gift_received)
    }

    @Test
    fun offerIsPaidThenItsGiftIsReceivedThenTheOfferHasEnded() {
        loginGame()
        val action = payTheOffer("xjhx_tier_4.99")
        // single fails if no order or more than one order has a receipt, so exactly one order was
        // paid, and it was for this sku.
        assertEquals("xjhx_tier_4.99", PlatformServer.orders.values.single { it.receiptToken != null }.sku)
        click(action.view(R.id.tv_gift_received))
        assertEquals(game.getString(R.string.giftback_has_received_text), message())
        // The same offer again, after its gift was taken, gives only the expired notice.
        freePurchase("xjhx_tier_4.99")
        assertEquals(game.getString(R.string.activity_expired), message())
    }

    @Test
    fun afterARefundTheRefundIsRefusedAndAnotherOfferShowsThePurchasedTip() {
        loginGame()
        val action = payTheOffer("xjhx_tier_4.99")
        click(action.view(R.id.tv_refund))
        assertEquals(game.getString(R.string.refund_success_text), message())
        // 900 ms of wall clock passes between the two refund clicks, so the second one counts as a
        // new tap.
        Thread.sleep(900) // the player taps again later: not a double tap
        click(action.view(R.id.tv_refund))
        assertEquals(game.getString(R.string.refund_fail_text), message())
        freePurchase("xjhx_tier_0.99")
        // The order count is taken before paying the second offer; an equal count afterwards shows
        // the purchased tip came without any new order.
        val orders = PlatformServer.orders.size
        click(dialogWith(R.id.tv_pay).view(R.id.tv_pay))
        assertEquals(game.getString(R.string.purchased_tip_text), message())
        assertEquals(orders, PlatformServer.orders.size)
    }

    @Test
    fun closedCampaignShowsTheExpiredNoticeAndAServerErrorItsMessage() {
        val uid = loginGame()
        // Closing the campaign on the server gives the expired notice instead of the info dialog.
        PlatformServer.freePurchaseOpen = false
        freePurchase("xjhx_tier_4.99")
        assertEquals(game.getString(R.string.activity_expired), message())
        // For a deleted account the server's error text is shown as the notice message unchanged.
        PlatformServer.accounts.getValue(uid).deleted = true
        freePurchase("xjhx_tier_4.99")
        assertEquals("unknown user", message())
    }

    @Test
    fun aGameActivityCreatedAnewShowsTheNoticeOnItself() {
        loginGame()
        PlatformServer.freePurchaseOpen = false
        freePurchase("xjhx_tier_4.99")
        message()
        // Clearing the engine messages makes loginGame's wait match only the new login's message
        // and not the old one.
        UnityPlayer.messages.clear()
        loginGame() // the first activity is gone; the new one logs in again
        freePurchase("xjhx_tier_4.99")
        assertEquals(game.getString(R.string.activity_expired), message())
        // The notice's context wraps the newly started game activity, not the earlier one.
        assertSame(game, (shownDialog().context as ContextWrapper).baseContext)
    }
}
