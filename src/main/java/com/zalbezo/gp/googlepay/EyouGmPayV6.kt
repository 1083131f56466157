/*
 * Drives one-time in-app purchases through the Play Billing client. init connects the client,
 * googlePay checks owned purchases and asks PayController for a server order, and
 * onGetOrderIdSuccess looks up product details and launches the billing flow, tagged with the
 * server order id as account id and a currency$amount text as profile id. Purchase results arrive
 * in purchasesUpdatedListener, which reports each purchase to the server through PayController;
 * the controller answers through the callback methods this class implements, and most success
 * paths end in consumeAsync, whose listener calls onPaySuccess or onPayFail. googlePayBack
 * re-delivers an existing server order and googlePrePay claims a pre-registration reward along
 * similar routes, while the shared-preferences flag isGoogleRefund selects which server route
 * follows a purchase. init must run before every other method because billingClient is assigned
 * only there.
 */
package com.zalbezo.gp.googlepay

import android.app.Activity
import com.android.billingclient.api.AccountIdentifiers
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.googlepay.callback.OnRequestGoogleCallbackListener
import com.zalbezo.gp.googlepay.callback.OnRequestGoogleOrderListener
import com.zalbezo.gp.googlepay.callback.OnRequestGooglePreOrderCallbackListener
import com.zalbezo.gp.googlepay.callback.OnRequestPayBackCallbackListener
import com.zalbezo.gp.googlepay.controller.PayController
import com.zalbezo.gp.listener.OnGooglePayListener
import com.zalbezo.gp.listener.OnMoreSkuDetailsListener
import com.zalbezo.gp.listener.OnPayDialogListener
import com.zalbezo.gp.listener.OnSkuDetailsListener
import com.zalbezo.gp.model.PayParam
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SingletonHolder
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils

/**
 * Implements the four controller callback interfaces so that each PayController request can pass
 * this instance as its listener.
 */
class EyouGmPayV6 private constructor(val activity: Activity) : OnRequestGoogleOrderListener, OnRequestGoogleCallbackListener,
    OnRequestGooglePreOrderCallbackListener,
    OnRequestPayBackCallbackListener {

    /**
     * The companion hands the private constructor to SingletonHolder, so instances are obtained
     * through it with an Activity argument instead of being constructed directly.
     */
    companion object : SingletonHolder<EyouGmPayV6, Activity>(::EyouGmPayV6)

    /**
     * Assigned only in init; reading it earlier, as googlePay or onDestroy do, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var billingClient: BillingClient
    /**
     * Set only through setOnGooglePayListener; onPayFail and onPaySuccess call it inside a try, so
     * if it was never set the exception is caught and the dialog listener's onclose in the same
     * try is skipped as well.
     */
    lateinit var mOnGooglePayListener: OnGooglePayListener
    /**
     * Assigned only by googlePay; googlePayBack guards it with isInitialized, while onPayFail and
     * onPaySuccess rely on their try block.
     */
    lateinit var mOnPayDialogListener: OnPayDialogListener
    private var mController: PayController = PayController()

    /**
     * These fields hold the current payment and are overwritten by each googlePay, googlePrePay or
     * googlePayBack call; asynchronous callbacks read them later, so a second payment started
     * before the first callback runs changes the values the first one sees.
     */
    private var coin: String = ""
    private var product: String = ""
    private var sku: String = ""
    private var roleId: String = ""
    private var sdkUid: String = ""
    private var amount: String = ""
    private var cpOrderId: String = ""
    private var serverId: String = ""
    private var gameId: String = ""
    private var cText: String = ""
    private var eyouOrderId: String = ""
    /**
     * Filled from the store's product details just before a billing flow launch and embedded in
     * the profile id; googlePayBack also sets it from its currency argument.
     */
    private var priceCurrencyCode: String = ""

    /**
     * Flag sent to getGoogleOrder when no owned in-app purchase exists.
     */
    private var notConsumeOrder: String = "0"
    /**
     * Flag sent to getGoogleOrder when owned purchases exist but their first product differs from
     * the requested sku.
     */
    private var isConsumeOrder: String = "1"

    /**
     * Should be called before a payment finishes, since onPayFail and onPaySuccess read the
     * listener it stores.
     */
    fun setOnGooglePayListener(onGooglePayListener: OnGooglePayListener) {
        mOnGooglePayListener = onGooglePayListener
    }

    /**
     * Creates the client with pending purchases enabled and purchasesUpdatedListener as the
     * purchase sink, then starts the connection; the connection completes asynchronously, so
     * isReady may still be false right after init returns.
     */
    fun init() {
        LogUtil.d("GooglePay init")
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(purchasesUpdatedListener)
            .build()
        // A freshly built client is not yet connected, so this normally goes on to
        // startConnection.
        if (!billingClient.isReady) {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // The setup result is only logged; later methods learn the state through their
                    // own isReady checks.
                    LogUtil.d("onBillingSetupFinished:" + billingResult.responseCode)
                }

                override fun onBillingServiceDisconnected() {
                    LogUtil.d("onBillingServiceDisconnected")
                }
            })
        }
    }

    /**
     * 预支付
     */
    fun googlePrePay(payParam: PayParam) {

        // Claims a pre-registration reward: stores the ids, rejects an empty or "0" sku, and, when
        // the client is ready and the "bbb" feature check returns OK, asks the controller to
        // reward each owned in-app purchase whose first product equals sku. The controller replies
        // through the callbacks this class implements.
        if (payParam.ctext == null) {
            cText = ""
        }
        // The game id comes from a string resource, not from PayParam.
        this.gameId = activity.getString(R.string.zalbezo_id)
        this.roleId = payParam.roleid
        this.sdkUid = payParam.sdkuid
        this.serverId = payParam.serverId
        this.sku = payParam.googleSku
        LogUtil.d("GooglePrePay sku: $sku")
        LogUtil.d("GooglePrePay gameId: ${this.gameId}" + "roleId:${this.roleId}" + " sdkUid:${this.sdkUid}" + " serverId:${this.serverId}")

        // Unlike googlePay, this rejection notifies no listener; it only logs and shows a toast.
        if (StringUtils.isNullOrEmpty(this.sku) || this.sku == "0") {
            LogUtil.d("sku不能为0或空")
            activity.toastShort("sku不能为0或空")
            return
        }

        if (billingClient.isReady) {
            LogUtil.d("GooglePrePay Begin～")
            LogUtil.d("BillingClient 准备好开始支付")
            // "0" makes purchasesUpdatedListener send any purchase completed after this through
            // acknowledge and payCallBack.
            SpUtils.putSpValue(activity, "isGoogleRefund", "0")
            // Only an OK response leads to the purchase query; any other code ends the call
            // without a message to the user.
            val responseSubs = billingClient.isFeatureSupported("bbb")
            if (responseSubs.responseCode == BillingClient.BillingResponseCode.OK) {

                // 获取未消耗商品,如果有对应商品,领取预注册奖励
                val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()

                // The lambda runs later and reads the sku, sdkUid, serverId and roleId fields as
                // they are then, not as they were at call time.
                billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
                    LogUtil.d("queryPurchasesAsync消耗商品数量:${purchases.size}")
                    if (purchases.size > 0) {
                        for (i in purchases.indices) {
                            val purchase = purchases[i]
                            LogUtil.d("purchase.skus:" + purchase.products[0])
                            // Only the first product id of each purchase is compared; with sku
                            // "a", a purchase of ["a"] matches and one of ["b"] is skipped, and
                            // several matching purchases each produce a reward request.
                            if (purchase.products[0] == sku) {
                                mController.getGooglePreOrderReward(activity,
                                    sdkUid,
                                    serverId,
                                    roleId,
                                    purchase.packageName,
                                    purchase.products[0],
                                    purchase.purchaseToken,
                                    this)
                            }
                        }
                    }
                }
            }
        } else {
            // When the client is not ready nothing is shown to the user.
            LogUtil.d("BillingClient 还没有准备好支付")
        }
    }

    /**
     * 请求回调
     */
    fun googlePayBack(
        serverId: String,
        roleId: String,
        sdkUid: String,
        sku: String,
        orderId: String,
        amount: String,
        currency: String,
    ) {
        // Re-delivers a payment for an order the server already created: stores the arguments,
        // rejects an empty or "0" sku, sets isGoogleRefund to "1" and inspects owned in-app
        // purchases. A purchase of the same sku is reported through getPayBackCallBack with the
        // order id it carries; otherwise googlePayBackForBilling launches a new billing flow
        // tagged with orderId.
        this.gameId = activity.getString(R.string.zalbezo_id)
        this.roleId = roleId
        this.sdkUid = sdkUid
        this.serverId = serverId
        this.sku = sku
        this.eyouOrderId = orderId
        this.amount = amount
        this.priceCurrencyCode = currency
        LogUtil.d("GooglePayBack sku: $sku")
        LogUtil.d("GooglePayBack gameId: ${this.gameId}" + "roleId:${this.roleId}" + " sdkUid:${this.sdkUid}" + " serverId:${this.serverId}")
        LogUtil.d("GooglePayBack cpOrderId:" + this.cpOrderId + " amount:" + this.amount + " product:" + this.product + "coin:" + this.coin + "cText:" + this.cText)
        if (StringUtils.isNullOrEmpty(this.sku) || this.sku == "0") {
            // Only googlePay assigns the dialog listener, so it may be unset when this method runs
            // first.
            if (::mOnPayDialogListener.isInitialized) mOnPayDialogListener.onclose()
            LogUtil.d("sku不能为0或空")
            activity.toastShort("sku不能为0或空")
            return
        }

        // Runs before the readiness check so its response code can also appear in the not-ready
        // toast below.
        val responseSubs = billingClient.isFeatureSupported("bbb")

        if (billingClient.isReady) {
            LogUtil.d("GooglePay Begin～")
            LogUtil.d("BillingClient 准备好开始支付")
            // "1" makes purchasesUpdatedListener send new purchases to getPayBackCallBack instead
            // of payCallBack.
            SpUtils.putSpValue(activity, "isGoogleRefund", "1")

            if (responseSubs.responseCode == BillingClient.BillingResponseCode.OK) {

                // 获取消耗商品,如果有,消耗商品然后再支付
                val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()

                billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
                    if (purchases.size > 0) {
                        LogUtil.d("queryPurchasesAsync消耗商品数量:${purchases.size}")
                        // googlePayBackForBilling runs once per owned purchase of a different
                        // product, so two such purchases request two billing flow launches.
                        for (i in purchases.indices) {
                            val purchase = purchases[i]
                            LogUtil.d("purchase.skus:" + purchase.products)
                            LogUtil.d("" + purchase.products[0])
                            if (purchase.products[0] == sku) {
                                val accountIdentifiers: AccountIdentifiers? = purchase.accountIdentifiers
                                val purchaseToken: String = purchase.purchaseToken
                                // The account id read here is the server order id that this class
                                // set on the billing flow when it was launched.
                                val obfuscatedAccountId: String = accountIdentifiers!!.obfuscatedAccountId.toString()
                                LogUtil.d("googlePayBack purchase:$purchase")
                                LogUtil.d("googlePayBack purchaseToken:$purchaseToken")
                                LogUtil.d("googlePayBack orderId:$obfuscatedAccountId")
                                // The controller replies through the callbacks this class
                                // implements.
                                mController.getPayBackCallBack(activity,
                                    obfuscatedAccountId,
                                    purchase.packageName,
                                    purchaseToken,
                                    this@EyouGmPayV6)
                            } else {
                                googlePayBackForBilling(sku, BillingClient.ProductType.INAPP, orderId)
                            }
                        }
                    } else {
                        // With no owned purchases the billing flow is launched directly.
                        googlePayBackForBilling(sku, BillingClient.ProductType.INAPP, orderId)
                    }
                }

            }
        } else {
            LogUtil.d("BillingClient 还没有准备好支付")
            // The toast shows the code of the "bbb" feature check, although readiness is what
            // failed.
            activity.toastShort(activity.getString(R.string.google_pay_error_text) + responseSubs.responseCode)
        }

    }

    /**
     * 请求回调后启动支付
     */
    private fun googlePayBackForBilling(productId: String, skuType: String, orderId: String) {
        // Launches a billing flow for productId tagged with orderId. The "fff" feature check picks
        // the API: FEATURE_NOT_SUPPORTED uses the SkuDetails query, OK uses the ProductDetails
        // query, and any other code calls onPayFail. Both query paths call onPayFail when the
        // lookup fails or returns no entry.
        val responseSubs = billingClient.isFeatureSupported("fff")

        when (responseSubs.responseCode) {

            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                LogUtil.d("BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED")
                val skuList: MutableList<String> = ArrayList()
                skuList.add(productId)
                val params: SkuDetailsParams.Builder = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(skuType)
                billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->

                    LogUtil.d("querySkuDetailsAsync准备开始查询商品详情")
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        if (skuDetailsList.size > 0) {
                            LogUtil.d("orderId $orderId")
                            val flowParams =
                                BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList[0])
                                    .setObfuscatedAccountId(orderId)
                                    .setObfuscatedProfileId("$priceCurrencyCode$$amount")
                                    .build()
                            // This branch launches straight from the query callback, without
                            // runOnUiThread.
                            val billingResult =
                                billingClient.launchBillingFlow(activity, flowParams)
                            LogUtil.d("billingResult responseCode:" + billingResult.responseCode)
                            LogUtil.d("billingResult debugMessage:" + billingResult.debugMessage)
                            LogUtil.d("billingResult priceCurrencyCode:$priceCurrencyCode")
                        } else {
                            // An empty details list means the store does not know the product id.
                            onPayFail()
                            LogUtil.d("未找到对应商品，请联系客服")
                            activity.toastShort(activity.getString(R.string.sku_not_found_text))
                        }
                    } else {
                        onPayFail()
                        LogUtil.d("启动支付失败")
                        activity.toastShort(
                            "BillingFlowError:" + activity.getString(R.string.google_pay_error_text) + billingResult.responseCode)
                    }
                }

            }

            BillingClient.BillingResponseCode.OK -> {
                LogUtil.d("BillingClient.BillingResponseCode.OK")
                LogUtil.d("skuType:$skuType")
                val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(skuType).build())).build()

                billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, skuDetailsList ->

                    LogUtil.d("querySkuDetailsAsync准备开始查询商品详情")
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        if (skuDetailsList.size > 0) {

                            // The currency is taken from the one-time purchase offer of the first
                            // product; it replaces the currency passed to googlePayBack and is
                            // also saved under google_price_currency_code.
                            priceCurrencyCode = skuDetailsList[0].oneTimePurchaseOfferDetails!!.priceCurrencyCode
                            LogUtil.d("priceCurrencyCode:$priceCurrencyCode")
                            SpUtils.putSpValue(activity,
                                "google_price_currency_code",
                                priceCurrencyCode)

                            // launchBillingFlow is posted to the activity's UI thread instead of
                            // running in the query callback.
                            activity.runOnUiThread {
                                LogUtil.d("orderId $orderId")
                                val flowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(listOf(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(skuDetailsList[0]).build()))
                                    .setObfuscatedAccountId(orderId)
                                    .setObfuscatedProfileId("$priceCurrencyCode$$amount").build()
                                val billingResult =
                                    billingClient.launchBillingFlow(activity, flowParams)
                                LogUtil.d("billingResult responseCode:" + billingResult.responseCode)
                                LogUtil.d("billingResult debugMessage:" + billingResult.debugMessage)
                                LogUtil.d("billingResult priceCurrencyCode:$priceCurrencyCode")
                            }
                        } else {
                            onPayFail()
                            LogUtil.d("未找到对应商品，请联系客服")
                            activity.toastShort(activity.getString(R.string.sku_not_found_text))
                        }
                    } else {
                        onPayFail()
                        LogUtil.d("启动支付失败")
                        activity.toastShort(
                            "BillingFlowError:" + activity.getString(R.string.google_pay_error_text) + billingResult.responseCode)
                    }
                }
            }

            else -> {
                // Any other feature-check code aborts the payment with that numeric code in the
                // toast.
                onPayFail()
                LogUtil.d("启动支付失败")
                activity.toastShort(
                    "BillingFlowError:" + activity.getString(R.string.google_pay_error_text) + responseSubs.responseCode)
            }
        }
    }

    /**
     * 支付ok
     */
    fun googlePay(payParam: PayParam, onPayDialogListener: OnPayDialogListener) {

        // Starts a new purchase: copies PayParam into the fields, requires sku, roleId, sdkUid,
        // serverId, cpOrderId and amount, sets isGoogleRefund to "0" and checks owned in-app
        // purchases. An owned purchase of the same sku is re-reported through payCallBack;
        // otherwise getGoogleOrder requests a server order and onGetOrderIdSuccess launches the
        // billing flow.
        if (payParam.ctext == null) {
            cText = ""
        }

        // Stored before validation so that the failure paths below can close the dialog.
        mOnPayDialogListener = onPayDialogListener
        this.gameId = activity.getString(R.string.zalbezo_id)
        // coin comes from a currency code resource and is separate from the store currency read
        // later from product details.
        this.coin = activity.getString(R.string.currency_code)
        this.product = payParam.product
        this.roleId = payParam.roleid
        this.sdkUid = payParam.sdkuid
        this.amount = payParam.amount
        this.cpOrderId = payParam.cpOrderId
        this.serverId = payParam.serverId
        // A null ctext becomes an empty string before it is sent with the order request.
        this.cText = payParam.ctext ?: ""
        this.sku = payParam.googleSku
        LogUtil.d("GooglePay sku: $sku")
        LogUtil.d("GooglePay gameId: ${this.gameId}" + "roleId:${this.roleId}" + " sdkUid:${this.sdkUid}" + " serverId:${this.serverId}")
        LogUtil.d("GooglePay cpOrderId:" + this.cpOrderId + " amount:" + this.amount + " product:" + this.product + "coin:" + this.coin + "cText:" + this.cText)
        if (StringUtils.isNullOrEmpty(this.sku) || this.sku == "0") {
            mOnPayDialogListener.onclose()
            LogUtil.d("sku不能为0或空")
            activity.toastShort("sku不能为0或空")
            return
        }

        // Each failure closes the dialog and stops before any billing call; for example an empty
        // cpOrderId ends here.
        if (StringUtils.isNullOrEmpty(this.roleId) || StringUtils.isNullOrEmpty(this.sdkUid) || StringUtils.isNullOrEmpty(
                this.serverId) || StringUtils.isNullOrEmpty(this.cpOrderId) || StringUtils.isNullOrEmpty(this.amount)
        ) {

            mOnPayDialogListener.onclose()
            LogUtil.d("请检查参数类型是否正确")
            activity.toastShort("请检查参数类型是否正确")
            return
        }

        val responseSubs = billingClient.isFeatureSupported("bbb")

        if (billingClient.isReady) {
            LogUtil.d("GooglePay Begin～")
            LogUtil.d("BillingClient 准备好开始支付")
            // "0" routes the coming purchase result through acknowledge and payCallBack in
            // purchasesUpdatedListener.
            SpUtils.putSpValue(activity, "isGoogleRefund", "0")
            if (responseSubs.responseCode == BillingClient.BillingResponseCode.OK) {

                // 获取消耗商品,如果有,消耗商品然后再支付
                val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()

                billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
                    if (purchases.size > 0) {
                        LogUtil.d("queryPurchasesAsync消耗商品数量:${purchases.size}")
                        // The decision is made per purchase: each owned purchase of another
                        // product triggers its own getGoogleOrder, so two of them request two
                        // server orders.
                        for (i in purchases.indices) {
                            val purchase = purchases[i]
                            LogUtil.d("purchase.skus:" + purchase.products)
                            LogUtil.d("" + purchase.products[0])
                            if (purchase.products[0] == sku) {
                                LogUtil.d("有未消耗的订单，进行消耗")
                                // An unconsumed purchase of the same product is reported to the
                                // server again instead of being bought a second time; it is
                                // consumed only after the server accepts it.
                                payCallBack(purchase)
                            } else {
                                LogUtil.d("有未消耗的订单，进行新的订单支付")
                                mController.getGoogleOrder(activity,
                                    sdkUid,
                                    serverId,
                                    roleId,
                                    cpOrderId,
                                    sku,
                                    product,
                                    amount,
                                    coin,
                                    cText,
                                    BillingClient.ProductType.INAPP,
                                    isConsumeOrder,
                                    this)
                            }
                        }
                    } else {
                        LogUtil.d("没有未消耗的订单，进行新的订单支付")
                        // notConsumeOrder tells the server that no unconsumed purchase was found.
                        mController.getGoogleOrder(activity,
                            sdkUid,
                            serverId,
                            roleId,
                            cpOrderId,
                            sku,
                            product,
                            amount,
                            coin,
                            cText,
                            BillingClient.ProductType.INAPP,
                            notConsumeOrder,
                            this)
                    }
                }

            } else {
                // A non-OK "bbb" check stops the payment with its code in the toast.
                LogUtil.d("BillingClient 还没有准备好支付")
                activity.toastShort(activity.getString(R.string.google_pay_error_text) + responseSubs.responseCode)
            }

        } else {
            LogUtil.d("BillingClient 还没有准备好支付")
            activity.toastShort(activity.getString(R.string.google_pay_error_text) + responseSubs.responseCode)
        }

    }

    /**
     * 获取订单号，启动支付
     */
    override fun onGetOrderIdSuccess(orderId: String, sku: String, amount: String, skuType: String, isConsumeOrder: String) {
        // Controller reply carrying a server order id: looks up the product details and launches
        // the billing flow tagged with orderId and "currency$amount", with the currency read from
        // the store details. Branches follow the "fff" check as in googlePayBackForBilling. The
        // try covers only the synchronous part; the query callbacks run after it has returned.
        try {
            val responseSubs = billingClient.isFeatureSupported("fff")
            when (responseSubs.responseCode) {

                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    LogUtil.d("BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED")
                    val skuList: MutableList<String> = ArrayList()
                    skuList.add(sku)
                    val params: SkuDetailsParams.Builder = SkuDetailsParams.newBuilder()
                    params.setSkusList(skuList).setType(skuType)

                    billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->

                        LogUtil.d("querySkuDetailsAsync准备开始查询商品详情")
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null && skuDetailsList.size > 0) {
                                // Saved under google_price_currency_code so the store currency can
                                // be read back from preferences later.
                                priceCurrencyCode = skuDetailsList[0].priceCurrencyCode
                                LogUtil.d("priceCurrencyCode:$priceCurrencyCode")
                                SpUtils.putSpValue(activity,
                                    "google_price_currency_code",
                                    priceCurrencyCode)
                                activity.runOnUiThread {
                                    LogUtil.d("orderId $orderId")
                                    val flowParams =
                                        BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList[0])
                                            .setObfuscatedAccountId(orderId)
                                            .setObfuscatedProfileId("$priceCurrencyCode$$amount")
                                            .build()

                                    val billingResult =
                                        billingClient.launchBillingFlow(activity, flowParams)
                                    LogUtil.d("billingResult responseCode:" + billingResult.responseCode)
                                    LogUtil.d("billingResult debugMessage:" + billingResult.debugMessage)
                                    LogUtil.d("billingResult priceCurrencyCode:$priceCurrencyCode")
                                }
                            } else {
                                onPayFail()
                                LogUtil.d("未找到对应商品，请联系客服")
                                activity.toastShort(activity.getString(R.string.sku_not_found_text))
                            }
                        } else {
                            onPayFail()
                            LogUtil.d("启动支付失败")
                            activity.toastShort(
                                "BillingFlowError:" + activity.getString(R.string.google_pay_error_text) + billingResult.responseCode)
                        }
                    }

                }

                BillingClient.BillingResponseCode.OK -> {
                    LogUtil.d("BillingClient.BillingResponseCode.OK")
                    LogUtil.d("skuType:$skuType")
                    val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(skuType).build())).build()
                    billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, skuDetailsList ->

                        LogUtil.d("querySkuDetailsAsync准备开始查询商品详情")
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList.size > 0) {

                                // Same currency handling as the legacy branch, read from the
                                // one-time purchase offer.
                                priceCurrencyCode = skuDetailsList[0].oneTimePurchaseOfferDetails!!.priceCurrencyCode
                                LogUtil.d("priceCurrencyCode:$priceCurrencyCode")
                                SpUtils.putSpValue(activity,
                                    "google_price_currency_code",
                                    priceCurrencyCode)

                                activity.runOnUiThread {
                                    LogUtil.d("orderId $orderId")
                                    val flowParams = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(listOf(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(skuDetailsList[0])
                                                .build()))
                                        .setObfuscatedAccountId(orderId)
                                        .setObfuscatedProfileId("$priceCurrencyCode$$amount").build()
                                    val billingResult =
                                        billingClient.launchBillingFlow(activity, flowParams)
                                    LogUtil.d("billingResult responseCode:" + billingResult.responseCode)
                                    LogUtil.d("billingResult debugMessage:" + billingResult.debugMessage)
                                    LogUtil.d("billingResult priceCurrencyCode:$priceCurrencyCode")
                                }
                            } else {
                                onPayFail()
                                LogUtil.d("未找到对应商品，请联系客服")
                                activity.toastShort(activity.getString(R.string.sku_not_found_text))
                            }
                        } else {
                            onPayFail()
                            LogUtil.d("启动支付失败")
                            activity.toastShort(
                                "BillingFlowError:" + activity.getString(R.string.google_pay_error_text) + billingResult.responseCode)
                        }
                    }
                }

                else -> {
                    // Any other feature-check code ends the payment through onPayFail.
                    onPayFail()
                    LogUtil.d("启动支付失败")
                    activity.toastShort(
                        "BillingFlowError:" + activity.getString(R.string.google_pay_error_text) + responseSubs.responseCode)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 获取订单号失败
     */
    override fun onGetOrderIdError(error: String) {
        // Order creation failed: loading ends and the controller's message is shown.
        onPayFail()
        activity.toastShort(error)
    }

    /**
     * 预注册成功，消耗
     */
    override fun onGetGoogleCallbackSuccess(receiptToken: String) {
        // Reward accepted: consuming the token makes consumeFinishedListener report success and
        // lets the product be owned again later.
        LogUtil.d("开始消费预注册奖励")
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(receiptToken).build()
        billingClient.consumeAsync(consumeParams, consumeFinishedListener)
    }

    /**
     * 获取预注册失败
     */
    override fun onGetGoogleCallbackError(error: String) {
        // Reward request failed: loading ends and the message is shown; the purchase stays
        // unconsumed.
        onPayFail()
        activity.toastShort(error)
    }

    /**
     * 获取回调成功,消耗订单
     */
    override fun onGetGoogleCallbackSuccess(receiptToken: String, payAccount: String) {
        // Server accepted the purchase report: when preference af_report_topup is "1" an extra
        // tracking event is sent with payAccount, then on the UI thread a payment event is
        // tracked, a success toast shown and the token consumed. The final success notice comes
        // from consumeFinishedListener.
        try {
            if (SpUtils.getSpValue(activity, "af_report_topup", "0") == "1") {
                LogUtil.d("开启客户端AF打点")
                LaunchMonitor.getInstance(activity).payAfTrack(payAccount)
            }

            activity.runOnUiThread {
                LaunchMonitor.getInstance(activity)
                    .payTrack(activity.getString(R.string.currency_code), payAccount)
                activity.toastShort(activity.getString(R.string.payment_successful_text))
                LogUtil.d("开始消耗谷歌支付")
                val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(receiptToken).build()
                billingClient.consumeAsync(consumeParams, consumeFinishedListener)
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 获取回调失败,如果是409或466,消耗订单
     */
    override fun onGetGoogleCallbackError(receiptToken: String, code: String) {
        // onPayFail runs first for every code; for 409 and 466 the token is still consumed, so
        // consumeFinishedListener then calls onPaySuccess or onPayFail a second time. For any
        // other code the purchase stays unconsumed and a later googlePay for the same sku finds it
        // and re-reports it.
        onPayFail()
        if (code == "409") {
            LogUtil.d("服务端已加过元宝")
            activity.toastShort(activity.getString(R.string.payment_fail_text) + ":409")
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(receiptToken).build()
            billingClient.consumeAsync(consumeParams, consumeFinishedListener)
        } else if (code == "466") {
            LogUtil.d("黑名单支付失败")
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(receiptToken).build()
            activity.toastShort(activity.getString(R.string.payment_fail_text) + ":466")
            billingClient.consumeAsync(consumeParams, consumeFinishedListener)
        } else {
            activity.toastShort(activity.getString(R.string.payment_fail_text) + ":$code")
        }
    }

    /**
     * 后台请求回调成功，消耗
     */
    override fun onGetPayBackCallbackSuccess(receiptToken: String) {
        // Server accepted the re-delivered purchase; the token is consumed and the consume result
        // decides success.
        LogUtil.d("开始消费")
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(receiptToken).build()
        billingClient.consumeAsync(consumeParams, consumeFinishedListener)
    }

    /**
     * 后台请求回调失败，如果409再消耗
     */
    override fun onGetPayBackCallbackError(receiptToken: String, code: String) {
        // Only 409 consumes the token; other codes leave the purchase owned, so a later
        // googlePayBack with the same sku reports it again. The toast shows the raw code.
        onPayFail()
        activity.toastShort(code)
        if (code == "409") {
            LogUtil.d("服务端已加过元宝")
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(receiptToken).build()
            billingClient.consumeAsync(consumeParams, consumeFinishedListener)
        }
    }

    /**
     * 支付失败隐藏loading
     */
    private fun onPayFail() {
        // Both notices share one try, so an exception from onFaile, such as an unset listener,
        // also skips onclose.
        try {
            mOnGooglePayListener.onFaile()
            mOnPayDialogListener.onclose()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 支付成功隐藏loading
     */
    private fun onPaySuccess() {
        // As in onPayFail, a failure in onSuccess skips onclose.
        try {
            mOnGooglePayListener.onSuccess()
            mOnPayDialogListener.onclose()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 消耗订单
     */
    private var consumeFinishedListener =
        ConsumeResponseListener { billingResult, id ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Success is decided only by the consume result; a consume failure reports
                // onPayFail even after the server has accepted the purchase.
                LogUtil.d("消耗成功")
                onPaySuccess()

            } else {
                LogUtil.d("返回")
                onPayFail()
            }
        }

    /**
     * Receives the results of launchBillingFlow. On OK each purchase is routed by the
     * isGoogleRefund preference: "0" acknowledges it if needed and calls payCallBack, any other
     * value reports it through getPayBackCallBack with the order id it carries. Cancellation and
     * every other code call onPayFail.
     */
    private var purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                purchases != null
            ) {
                LogUtil.d("正常购买成功")
                for (purchase in purchases) {
                    LogUtil.d("正常购买成功" + purchase.isAcknowledged)
                    // Read per purchase, so the value written by the most recent googlePay,
                    // googlePrePay or googlePayBack decides the route.
                    var isGoogleRefund = SpUtils.getSpValue(activity, "isGoogleRefund", "0").toString()
                    LogUtil.d("isGoogleRefund:$isGoogleRefund")
                    if (isGoogleRefund == "0") {
                        // The acknowledge result is only logged; consumption follows separately
                        // once the server confirms the purchase.
                        if (!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams
                                .newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                            billingClient.acknowledgePurchase(
                                acknowledgePurchaseParams, AcknowledgePurchaseResponseListener { billingResult ->
                                    LogUtil.d("billingResult" + billingResult.responseCode)
                                })
                        }
                        payCallBack(purchase)
                    } else {

                        val accountIdentifiers: AccountIdentifiers? = purchase.accountIdentifiers
                        val purchaseToken: String = purchase.purchaseToken
                        val obfuscatedAccountId: String = accountIdentifiers!!.obfuscatedAccountId.toString()
                        LogUtil.d("googlePayBack purchase:$purchase")
                        LogUtil.d("googlePayBack purchaseToken:$purchaseToken")
                        LogUtil.d("googlePayBack orderId:$obfuscatedAccountId")

                        mController.getPayBackCallBack(activity,
                            obfuscatedAccountId,
                            purchase.packageName,
                            purchaseToken,
                            this@EyouGmPayV6)

                    }
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                LogUtil.d("用户取消")
                onPayFail()
            } else {
                LogUtil.d("其他")
                onPayFail()
                // Handle any other error codes.
            }
        }

    /**
     * 支付回调
     */
    private fun payCallBack(purchase: Purchase) {
        // Reports a purchase to the server: the account id gives the server order id and the
        // profile id is split into currency and amount. For "USD$9.99" separated is ["USD",
        // "9.99"], so payCurrency is "USD", payAccount is "9.99" and payAccountRegion is whatever
        // StringUtils.getCurrencyCode returns for "USD". The controller replies through the
        // callbacks this class implements.
        LogUtil.d("Google Pay CallBack purchase:$purchase")
        val accountIdentifiers: AccountIdentifiers? = purchase.accountIdentifiers
        val obfuscatedAccountId: String? = accountIdentifiers?.obfuscatedAccountId
        val obfuscatedProfileId: String? = accountIdentifiers!!.obfuscatedProfileId

        // obfuscatedProfileId 格式: 币种$金额
        val separated = obfuscatedProfileId!!.split("\\$".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        val orderId = obfuscatedAccountId.toString()
        // The package name is sent in the googleOrderId argument.
        val googleOrderId = purchase.packageName
        val receiptToken = purchase.purchaseToken
        val payAccountRegion = StringUtils.getCurrencyCode(separated[0])
        val payAccount = separated[1]
        val payCurrency = "" + separated[0]
        LogUtil.d("Google Pay CallBack Result")
        LogUtil.d("Google Pay CallBack receiptToken:$receiptToken")
        LogUtil.d("Google Pay CallBack orderId:$orderId")
        LogUtil.d("Google Pay CallBack payAccountRegion:$payAccountRegion")
        LogUtil.d("Google Pay CallBack payAccount:$payAccount")
        LogUtil.d("Google Pay CallBack payCurrency:$payCurrency")

        mController.getGoogleCallBack(activity,
            orderId,
            googleOrderId,
            receiptToken,
            payAccountRegion,
            payAccount,
            payCurrency,
            this)
    }

    /**
     * Queries legacy SkuDetails for several in-app ids and passes the list on only if the first
     * entry's currency equals CurrencyCode; on a mismatch the listener gets null, and on an empty
     * list it is not called. For example CurrencyCode "USD" with a first entry priced in "EUR"
     * yields null.
     */
    fun queryMoreSkuDetailsAsync(skuList: ArrayList<String>, CurrencyCode: String, onMoreSkuDetailsListener: OnMoreSkuDetailsListener) {
        try {
            val params: SkuDetailsParams.Builder = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

            billingClient.querySkuDetailsAsync(params.build()) { result, skuDetailsList ->
                LogUtil.d("queryMoreSkuDetailsAsync:$skuDetailsList")
                // The query's result code is not checked before the list is used.
                if (skuDetailsList!!.size > 0) {
                    val priceCurrencyCode: String? = skuDetailsList[0].priceCurrencyCode
                    if (priceCurrencyCode == CurrencyCode) {
                        onMoreSkuDetailsListener.querySuccess(skuDetailsList)
                    } else {
                        onMoreSkuDetailsListener.querySuccess(null)
                    }
                } else {
                    LogUtil.d("queryMoreSkuDetailsAsync: sku is null")
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Passes the query's list through unchanged whatever the result code, so the listener may
     * receive null or an empty list.
     */
    fun queryMoreSkuDetailsAsync(skuList: ArrayList<String>, onMoreSkuDetailsListener: OnMoreSkuDetailsListener) {
        try {
            val params: SkuDetailsParams.Builder = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

            billingClient.querySkuDetailsAsync(params.build()) { result, skuDetailsList ->
                LogUtil.d("queryMoreSkuDetailsAsync:$skuDetailsList")
                onMoreSkuDetailsListener.querySuccess(skuDetailsList)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * 查询单个商品价格
     */
    fun querySkuDetailsAsync(sku: String, onSkuDetailsListener: OnSkuDetailsListener) {
        // Fetches one in-app product's display price. The "fff" check chooses the legacy or
        // ProductDetails API as in the payment paths; the listener is called only when the query
        // returns OK, and failures show a toast with the code.
        try {

            val responseSubs = billingClient.isFeatureSupported("fff")

            when (responseSubs.responseCode) {

                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    LogUtil.d("BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED")
                    val skuList: MutableList<String> = ArrayList()
                    skuList.add(sku)
                    val params: SkuDetailsParams.Builder = SkuDetailsParams.newBuilder()
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

                    billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
                        LogUtil.d("querySkuDetailsAsync准备开始查询商品详情")
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            // If the list is null the ?. chain yields null and toString turns it
                            // into the text "null", which is passed to onSuccess.
                            val price: String = skuDetailsList?.get(0)?.price.toString()
                            LogUtil.d("querySkuDetailsAsync price$price")
                            onSkuDetailsListener.onSuccess(price)

                        } else {
                            activity.toastShort("querySkuDetailsAsyncError:" + billingResult.responseCode)
                        }
                    }

                }

                BillingClient.BillingResponseCode.OK -> {
                    val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(listOf(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(BillingClient.ProductType.INAPP).build())).build()
                    billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, skuDetailsList ->
                        LogUtil.d("querySkuDetailsAsync准备开始查询商品详情")
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            LogUtil.d("BillingClient.BillingResponseCode.OK")
                            // formattedPrice is the store's display string, currency symbol
                            // included.
                            val price: String = skuDetailsList[0].oneTimePurchaseOfferDetails!!.formattedPrice
                            LogUtil.d("querySkuDetailsAsync price$price")
                            onSkuDetailsListener.onSuccess(price)

                        } else {
                            activity.toastShort("querySkuDetailsAsyncError:" + billingResult.responseCode)
                        }
                    }
                }

                else -> {
                    activity.toastShort("querySkuDetailsAsyncError:" + responseSubs.responseCode)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Ends the connection only while connected; billingClient must already have been set by init.
     */
    fun onDestroy() {
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }
}
