/*
 * Wraps four payment requests in coroutines. Each public method launches work tied to the given
 * Activity and gets a result from the shared model. It then passes that result and the caller's
 * listener to a task run through onMainThread. Each task also receives some of the request values,
 * such as the receipt token.
 */
package com.zalbezo.gp.googlepay.controller

import android.app.Activity

import com.zalbezo.gp.googlepay.callback.OnRequestGoogleCallbackListener
import com.zalbezo.gp.googlepay.callback.OnRequestGoogleOrderListener
import com.zalbezo.gp.googlepay.callback.OnRequestGooglePreOrderCallbackListener
import com.zalbezo.gp.googlepay.callback.OnRequestPayBackCallbackListener
import com.zalbezo.gp.googlepay.model.PayModelImpl
import com.zalbezo.gp.network.launchCoroutine
import com.zalbezo.gp.network.onMainThread

class PayController {

    /**
     * Created on the first request and then reused, so all four methods go through one
     * PayModelImpl instance.
     */
    val mModelImpl by lazy { PayModelImpl() }

    /**
     * skuType and isConsumeOrder go both to the model and to GoogleOrderResultTask, so the result
     * handler gets them along with the server result.
     */
    fun getGoogleOrder(
        activity: Activity,
        sdkUid: String,
        serverId: String,
        roleId: String,
        cpOrderId: String,
        sku: String,
        product: String,
        amount: String,
        coin: String,
        cText: String,
        skuType: String,
        isConsumeOrder: String,
        onRequestGoogleOrderListener: OnRequestGoogleOrderListener
    ) {
        // The model call runs inside block, so the listener is reached only through onMainThread
        // after the model returns. onFailed is left as an empty lambda.
        launchCoroutine(activity,
            block = {
                val result = mModelImpl.getGoogleOrder(activity, sdkUid, serverId, roleId, cpOrderId,
                    sku, product, amount, coin, cText, skuType, isConsumeOrder
                )
                //这里是主线程
                onMainThread(GoogleOrderResultTask(result, onRequestGoogleOrderListener, skuType, isConsumeOrder))
            }, onFailed = {}, progress=true)
    }


    /**
     * Sends the purchase details to the model. The task keeps receiptToken and payAccount next to
     * the result.
     */
    fun getGoogleCallBack(
        activity: Activity,
        orderId: String,
        packageName: String,
        receiptToken: String,
        payAccountRegion: String,
        payAccount: String,
        payCurrency: String,
        onRequestGoogleCallbackListener: OnRequestGoogleCallbackListener
    ) {
        launchCoroutine(activity,
            block = {
                val result = mModelImpl.getGoogleCallBack(
                    activity, orderId, packageName,  receiptToken,
                    payAccountRegion, payAccount, payCurrency
                )
                //这里是主线程
                onMainThread(GoogleCallbackResultTask(result, onRequestGoogleCallbackListener, receiptToken, payAccount))
            }, onFailed = {}, progress=true)
    }

    /**
     * Same pattern for a pre-order reward, with only the receipt token passed on to the task.
     */
    fun getGooglePreOrderReward(
        activity: Activity,
        sdkUid: String,
        serverId: String,
        roleId: String,
        packageName: String,
        sku: String,
        receiptToken: String,
        onRequestGooglePreOrderCallbackListener : OnRequestGooglePreOrderCallbackListener
    ) {
        launchCoroutine(activity,
            block = {
                val result = mModelImpl.getGooglePreOrderReward(activity, sdkUid, serverId, roleId, packageName, sku, receiptToken,)
                //这里是主线程
                onMainThread(PreOrderRewardResultTask(result, onRequestGooglePreOrderCallbackListener, receiptToken))
            }, onFailed = {}, progress=true)
    }

    fun getPayBackCallBack(activity: Activity, orderId: String, packageName: String,
        receiptToken: String,
        onRequestPayBackCallbackListener: OnRequestPayBackCallbackListener
    ) {
        // Unlike the other three requests, this one passes progress=false.
        launchCoroutine(activity,
            block = {
                val result = mModelImpl.getPayBackCallBack(activity, orderId, packageName,  receiptToken )
                //这里是主线程
                onMainThread(PayBackResultTask(result, onRequestPayBackCallbackListener, receiptToken))
            }, onFailed = {}, progress=false)
    }

}
