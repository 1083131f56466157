/*
 * Tests Google Play payment from the engine's "PayRequest" and related calls through to the fake
 * PlatformServer and the test BillingClient. Each test logs in with loginGame and registers a
 * Heard listener that records "success" or "fail" in order. It sets how the store behaves with
 * BillingClient flags or with purchases held in advance. Then it waits until the listener hears
 * something before checking server orders and calls, the store's acknowledged, consumed and held
 * purchases, and toasts. Routing to web pay, pre-order rewards and price queries are covered too.
 */
package com.zalbezo.gp.googlepay

import android.net.Uri
import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.EyouApi
import com.zalbezo.gp.googlepay.PayTestSupport.Heard
import com.zalbezo.gp.googlepay.PayTestSupport.hold
import com.zalbezo.gp.googlepay.PayTestSupport.loginGame
import com.zalbezo.gp.googlepay.PayTestSupport.startedActivities
import com.zalbezo.gp.googlepay.ui.MorePayActivity
import com.zalbezo.gp.listener.OnMoreSkuDetailsListener
import com.zalbezo.gp.listener.OnSkuDetailsListener
import com.zalbezo.gp.model.PayParam
import com.zalbezo.server.PlatformServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.GameTest

@RunWith(RobolectricTestRunner::class)
class GooglePayTest : GameTest() {

    /**
     * pay_money goes into the JSON as a bare number. An empty appstore_product_id leaves the sku
     * to the price table, so 4.99 gives xjhx_tier_4.99; a non-empty one is used as given.
     */
    private fun payRequest(payMoney: String, sku: String = "") =
        call("PayRequest", """{"product_name":"60 Gems","real_server":"s1","role_id":"r1","order_num":"cp-1",""" +
            """"pay_money":$payMoney,"appstore_product_id":"$sku"}""")

    private fun listen() = Heard().also { EyouApi.setOnGooglePayListener(game, it) }

    /**
     * Seeds a server order for sku xjhx_tier_4.99 at 4.99 USD under its own id, so a held purchase
     * carrying that id finds it. A non-null token marks the order as already credited.
     */
    private fun serverOrder(uid: String, orderId: String, token: String? = null) = PlatformServer.Order(
        orderId, uid, "s1", "r1", "cp-0", "xjhx_tier_4.99", "4.99", "USD", token).also { PlatformServer.orders[orderId] = it }

    @Test
    fun paidPayRequestIsAcknowledgedCreditedConsumedAndHeard() {
        val uid = loginGame()
        val heard = listen()
        BillingClient.testPurchasesPaid = true
        payRequest("4.99") // the price table's sku for 4.99
        waitUntil { heard.isNotEmpty() }
        val order = PlatformServer.orders.values.single()
        assertEquals(listOf(uid, "xjhx_tier_4.99", "4.99", "cp-1"), listOf(order.uid, order.sku, order.amount, order.cpOrderId))
        // getGoogleCallBack's order_info is a query string joined with &, and its pay_account
        // carries the paid amount.
        val callback = ArrayList(PlatformServer.calls).single { it.first == "getGoogleCallBack" }.second
        assertTrue(callback.getValue("order_info").split('&').contains("pay_account=4.99"))
        assertEquals(listOf("success"), heard)
        // The same receipt token was acknowledged and then consumed, and no held purchase is left
        // over.
        assertEquals(order.receiptToken, BillingClient.acknowledgedTokens.last())
        assertEquals(order.receiptToken, BillingClient.consumedTokens.last())
        assertEquals(emptyList<Any>(), BillingClient.heldPurchases)
    }

    @Test
    fun unpaidFlowForTheGivenSkuEndsWithNoPurchaseAndTheFailureIsHeard() {
        loginGame()
        val heard = listen()
        // The launch count is taken first, so drop(launched) leaves only the products this request
        // launched.
        val launched = BillingClient.launchedProducts.size
        payRequest("4.99", "gems_60")
        waitUntil { heard.isNotEmpty() }
        assertEquals(listOf("fail"), heard)
        // The given sku overrides the price table, and the server order exists even though the
        // flow ended unpaid, which is why it has no receipt token.
        assertEquals(listOf("gems_60"), BillingClient.launchedProducts.drop(launched))
        assertEquals("gems_60", PlatformServer.orders.values.single().sku)
        assertNull(PlatformServer.orders.values.single().receiptToken)
        assertEquals(emptyList<Any>(), BillingClient.heldPurchases)
    }

    @Test
    fun invalidPayParamToastsAndStartsNothing() {
        loginGame()
        // 1.23 matches no price row, so no sku is found and only the toast appears.
        payRequest("1.23") // in no price row: no sku
        assertEquals("payParam is null", ShadowToast.getTextOfLatestToast())
        // The sleep and idle give any background order request time to run, so the absence of
        // getGoogleOrder below means something.
        Thread.sleep(300); idle()
        assertTrue(ArrayList(PlatformServer.calls).none { it.first == "getGoogleOrder" })
    }

    @Test
    fun heldPurchaseOfTheSameSkuIsReportedAgainInsteadOfANewOrder() {
        val uid = loginGame()
        val heard = listen()
        serverOrder(uid, "EY1")
        // The held purchase carries order id EY1, so the pay request credits EY1 with it instead
        // of launching a new flow; the unchanged launch count shows that.
        val held = hold(game.packageName, "xjhx_tier_4.99", "EY1", "USD$4.99")
        val launched = BillingClient.launchedProducts.size
        payRequest("4.99")
        waitUntil { heard.isNotEmpty() }
        assertEquals(listOf("success"), heard)
        assertEquals(held.purchaseToken, PlatformServer.orders.values.single().receiptToken)
        assertEquals(held.purchaseToken, BillingClient.consumedTokens.last())
        assertEquals(launched, BillingClient.launchedProducts.size)
    }

    @Test
    fun serverCallbackErrors409And466StillConsumeAnyOtherKeepsThePurchase() {
        val uid = loginGame()
        val heard = listen()
        // Order ids encode the expected server code, so "EY409".drop(2) gives the "409" in the
        // toast. EY409 is already credited, EY466 belongs to blacklisted uid 66, and EY404 has no
        // server order. Only the first two get consumed.
        PlatformServer.payBlacklist.add("66")
        serverOrder(uid, "EY409", token = "credited-before")
        serverOrder("66", "EY466")
        for ((orderId, consumed) in listOf("EY409" to true, "EY466" to true, "EY404" to false)) {
            heard.clear()
            val held = hold(game.packageName, "xjhx_tier_4.99", orderId, "USD$4.99", "token_$orderId")
            payRequest("4.99")
            // In consumed cases the purchase may leave the held list after the listener has heard
            // fail, so the wait covers both.
            waitUntil { heard.isNotEmpty() && (!consumed || held !in BillingClient.heldPurchases) }
            idle()
            assertEquals("fail", heard.first())
            assertEquals("Payment failed:" + orderId.drop(2), ShadowToast.getTextOfLatestToast())
            // Only the EY404 purchase stays held, so it can be reported again later.
            assertEquals(!consumed, held in BillingClient.heldPurchases)
        }
    }

    @Test
    fun billingErrorsFailThePayment() {
        loginGame()
        val heard = listen()
        // "gems" is unknown to the store, which gives the sku-not-found toast.
        payRequest("4.99", "gems") // the store has no such product
        waitUntil { heard.isNotEmpty() }
        assertEquals(listOf("fail"), heard)
        assertEquals(game.getString(R.string.sku_not_found_text), ShadowToast.getTextOfLatestToast())
        // After the connection drops, the next request toasts the pay error text with the code
        // SERVICE_DISCONNECTED appended, and creates no order.
        EyouGmPayV6.getInstance(game).billingClient.endConnection() // the store service drops the connection
        val orders = PlatformServer.orders.size
        payRequest("4.99")
        assertEquals(game.getString(R.string.google_pay_error_text) + BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            ShadowToast.getTextOfLatestToast())
        Thread.sleep(300); idle()
        assertEquals(orders, PlatformServer.orders.size)
    }

    @Test
    fun ewebSettingRoutesPayRequestToWebPay() {
        val uid = loginGame()
        // Setting eyoupay to "eweb" in the app's meta-data sends PayRequest to MorePayActivity,
        // with no Google order.
        shadowOf(game.packageManager).getInternalMutablePackageInfo(game.packageName).applicationInfo.metaData
            .putString("eyoupay", "eweb")
        payRequest("4.99")
        val web = startedActivities().last()
        assertEquals(MorePayActivity::class.java.name, web.component?.className)
        assertEquals(listOf("s1", "r1", uid, "cp-1"), listOf("serverId", "roleId", "sdkUid", "cText").map { web.getStringExtra(it) })
        Thread.sleep(300); idle()
        assertTrue(ArrayList(PlatformServer.calls).none { it.first == "getGoogleOrder" })
    }

    @Test
    fun otherPayRequestOpensTheWebPaymentPageForTheRole() {
        val uid = loginGame()
        // The role submitted last, s7/r7, is the one that reaches the web payment page.
        call("SubmitExtendData", """{"type":"103","role_id":"r7","real_server":"s7"}""")
        // Emptying the started activities first means single() sees only the one that
        // OtherPayRequest opened.
        startedActivities()
        call("OtherPayRequest")
        val page = Robolectric.buildActivity(MorePayActivity::class.java, startedActivities().single()).setup().get()
        val url = Uri.parse(shadowOf(page.findViewById<WebView>(R.id.web)).lastLoadedUrl)
        assertEquals(game.getString(R.string.more_pay_url), url.toString().substringBefore('?'))
        // The secret query parameter is Base64 of a JSON object holding server, role, uid and
        // channel.
        val secret = JSONObject(String(java.util.Base64.getDecoder().decode(url.getQueryParameter("secret"))))
        assertEquals(listOf("s7", "r7", uid, "googleplay"), listOf("serverid", "roleid", "uid", "Ctext").map { secret.getString(it) })
    }

    @Test
    fun preOrderRewardIsClaimedOnceAndConsumed() {
        val uid = loginGame()
        val heard = listen()
        val param = PayParam().apply { serverId = "s1"; roleid = "r1"; sdkuid = uid; amount = "0.99"; googleSku = "xjhx_tier_0.99" }
        // A purchase with no order id and no profile id stands for a granted pre-registration
        // reward rather than an SDK order.
        val reward = hold(game.packageName, "xjhx_tier_0.99", null, null, "prereg_1")
        EyouApi.eyouPrePay(game, param)
        waitUntil { heard.isNotEmpty() }
        assertEquals(listOf("success"), heard)
        assertEquals(reward.purchaseToken, BillingClient.consumedTokens.last())
        // A second reward for the same sku is refused by the server: the listener hears fail, the
        // toast shows the server's text, and the purchase stays unconsumed.
        val again = hold(game.packageName, "xjhx_tier_0.99", null, null, "prereg_2")
        EyouApi.eyouPrePay(game, param)
        waitUntil { heard.size == 2 }
        assertEquals(listOf("success", "fail"), heard)
        assertEquals("reward already claimed", ShadowToast.getTextOfLatestToast())
        assertTrue(again in BillingClient.heldPurchases)
    }

    @Test
    fun priceQueriesAnswerFromTheStore() {
        startGame()
        val prices = ArrayList<Any?>()
        // Both listeners append to prices, so the final list shows answers in the order the
        // queries finished.
        val one = object : OnSkuDetailsListener { override fun onSuccess(price: String) { prices.add(price) } }
        val more = object : OnMoreSkuDetailsListener { override fun querySuccess(list: List<SkuDetails>?) { prices.add(list?.map { it.sku }) } }
        val skus = arrayListOf("xjhx_tier_0.99", "xjhx_tier_4.99")
        EyouApi.querySkuDetailsAsync(game, "xjhx_tier_4.99", one)
        EyouApi.queryMoreSkuDetailsAsync(game, skus, more)
        EyouApi.queryMoreSkuDetailsAsync(game, skus, "USD", more)
        // With "USD" the list comes back, while with "EUR" the listener receives null.
        EyouApi.queryMoreSkuDetailsAsync(game, skus, "EUR", more)
        idle()
        // When the store reports no product-details support, the single-sku query still answers
        // "$1.99".
        BillingClient.testProductDetailsSupported = false
        EyouApi.querySkuDetailsAsync(game, "xjhx_tier_1.99", one)
        idle()
        assertEquals(listOf("$4.99", skus, skus, null, "$1.99"), prices)
    }
}
