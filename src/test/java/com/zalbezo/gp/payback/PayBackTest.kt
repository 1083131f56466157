/*
 * Covers the pay-back list shown after the seed user, who holds order EYREFUND0001, logs in
 * through loginGame. Each row's pay button launches a billing purchase. With
 * BillingClient.testPurchasesPaid set, the debt becomes repaid, no purchase stays held and the
 * dialog closes. Without it, the debt and dialog stay. The dialog also opens the terms page, and
 * its customer button opens IMActivity with a token ending in the debtor's uid.
 */
package com.zalbezo.gp.payback

import android.app.Dialog
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.googlepay.PayTestSupport.loginGame
import com.zalbezo.gp.googlepay.PayTestSupport.startedActivities
import com.zalbezo.gp.im.ui.IMActivity
import com.zalbezo.server.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class PayBackTest : GameTest() {

    /**
     * A getter, so each use searches PlatformServer.debts again and reads the record as it stands
     * at that moment.
     */
    private val debt get() = PlatformServer.debts.first { it.orderId == "EYREFUND0001" }

    /** The seed user with a refunded purchase logs in: the pay-back list dialog. */
    private fun payBackDialog(): Dialog {
        loginGame(PlatformServer.SEED_USER, PlatformServer.SEED_PASSWORD)
        waitUntil { shownDialog().findViewById<View>(R.id.lv_pay_pack_list) != null }
        return shownDialog()
    }

    private fun Dialog.payButton(row: Int): View =
        view<RecyclerView>(R.id.lv_pay_pack_list).getChildAt(row).findViewById(R.id.tv_pay_back_operation)

    @Test
    fun debtListedAfterLoginIsPaidBackThroughBilling() {
        BillingClient.testPurchasesPaid = true
        val dialog = payBackDialog()
        // The row text is searched in every text of the dialog's view tree.
        assertTrue(texts(dialog.window!!.decorView).contains("60 Gems"))
        click(dialog.payButton(0))
        waitUntil { !dialog.isShowing }
        assertTrue(debt.repaid)
        assertEquals("gems_0.99", BillingClient.launchedProducts.last())
        assertEquals(emptyList<Any>(), BillingClient.heldPurchases)
        Thread.sleep(300); idle()
        assertEquals(dialog, shownDialog()) // the list is read again: nothing left, no new dialog
    }

    @Test
    fun rowsThatDoNotRepayLeaveTheDebtAndTheDialog() {
        val uid = PlatformServer.accounts.values.first { it.username == PlatformServer.SEED_USER }.uid
        // Adds a second debt for the seed user whose sku field is empty, and it is listed as row
        // 1.
        PlatformServer.debts.add(PlatformServer.Debt(uid, "EYREFUND0002", "Old pack", "", "1.99", "USD", Long.MAX_VALUE))
        val dialog = payBackDialog()
        click(dialog.payButton(1)) // a row without sku, before any purchase was made
        assertEquals("sku不能为0或空", ShadowToast.getTextOfLatestToast())
        // Launches are counted before the tap, so the next assertion sees exactly one launch,
        // gems_0.99, from row 0 and none from row 1.
        val launched = BillingClient.launchedProducts.size
        click(dialog.payButton(0)) // unpaid store
        Thread.sleep(300); idle()
        assertEquals(listOf("gems_0.99"), BillingClient.launchedProducts.drop(launched))
        assertFalse(debt.repaid)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun termsPageAndCustomerServiceButton() {
        val dialog = payBackDialog()
        click(dialog.view(R.id.tv_service_agreement))
        val terms = shownDialog().view<WebView>(R.id.web)
        assertTrue(shadowOf(terms).lastLoadedUrl.endsWith("regTerms?region=en"))
        startedActivities()
        click(dialog.view(R.id.iv_pay_pack_customer))
        lateinit var im: android.content.Intent
        // also captures the first started intent inside the wait condition, and lateinit lets it
        // be used after the wait ends.
        waitUntil { startedActivities().firstOrNull()?.also { im = it } != null }
        assertEquals(IMActivity::class.java.name, im.component?.className)
        // The token extra must end with an underscore followed by the debtor's uid.
        assertTrue(im.getStringExtra("token")!!.endsWith("_" + debt.uid))
    }
}
