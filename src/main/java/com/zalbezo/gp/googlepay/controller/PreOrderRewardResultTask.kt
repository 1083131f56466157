package com.zalbezo.gp.googlepay.controller

import com.zalbezo.gp.bean.GoogleCallbackResultData
import com.zalbezo.gp.googlepay.callback.OnRequestGooglePreOrderCallbackListener

/**
 * Hands a getGooglePreOrderReward answer to the listener on the main thread; an error carries the
 * server's message.
 */
class PreOrderRewardResultTask(
    private val result: GoogleCallbackResultData,
    private val listener: OnRequestGooglePreOrderCallbackListener,
    private val receiptToken: String
) : Runnable {

    override fun run() {
        if (result.status == "1") {
            listener.onGetGoogleCallbackSuccess(receiptToken)
        } else {
            listener.onGetGoogleCallbackError(result.msg.toString())
        }
    }
}
