package com.zalbezo.gp.googlepay.controller

import com.zalbezo.gp.bean.GoogleOrderResultData
import com.zalbezo.gp.googlepay.callback.OnRequestGoogleOrderListener

/**
 * Hands a getGoogleOrder answer to the listener on the main thread: status "1" carries the server's
 * order id, sku and amount, which go out with the skuType and isConsumeOrder of the request.
 */
class GoogleOrderResultTask(
    private val result: GoogleOrderResultData,
    private val listener: OnRequestGoogleOrderListener,
    private val skuType: String,
    private val isConsumeOrder: String
) : Runnable {

    override fun run() {
        if (result.status == "1") {
            listener.onGetOrderIdSuccess(result.orderId.toString(), result.sku.toString(), result.amount.toString(), skuType, isConsumeOrder)
        } else {
            listener.onGetOrderIdError(result.msg.toString())
        }
    }
}
