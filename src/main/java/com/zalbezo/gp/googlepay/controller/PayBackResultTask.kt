package com.zalbezo.gp.googlepay.controller

import com.zalbezo.gp.bean.GoogleCallbackResultData
import com.zalbezo.gp.googlepay.callback.OnRequestPayBackCallbackListener

/**
 * Hands a getPayBackCallBack answer to the listener on the main thread. An error carries the
 * server's code ("409" still consumes the purchase).
 */
class PayBackResultTask(
    private val result: GoogleCallbackResultData,
    private val listener: OnRequestPayBackCallbackListener,
    private val receiptToken: String
) : Runnable {

    override fun run() {
        if (result.status == "1") {
            listener.onGetPayBackCallbackSuccess(receiptToken)
        } else {
            listener.onGetPayBackCallbackError(receiptToken, result.code.toString())
        }
    }
}
