package com.zalbezo.gp.googlepay.controller

import com.zalbezo.gp.bean.GoogleCallbackResultData
import com.zalbezo.gp.googlepay.callback.OnRequestGoogleCallbackListener

/**
 * Hands a getGoogleCallBack answer to the listener on the main thread. An error carries the server's
 * code, which decides whether the purchase is still consumed ("409", "466").
 */
class GoogleCallbackResultTask(
    private val result: GoogleCallbackResultData,
    private val listener: OnRequestGoogleCallbackListener,
    private val receiptToken: String,
    private val payAccount: String
) : Runnable {

    override fun run() {
        if (result.status == "1") {
            listener.onGetGoogleCallbackSuccess(receiptToken, payAccount)
        } else {
            listener.onGetGoogleCallbackError(receiptToken, result.code.toString())
        }
    }
}
