/*
 * Runs the pay-back list request in a coroutine, then on the main thread checks the response and
 * routes it to the listener's success or error callback. Failures go to the error callback through
 * a separate handler.
 */
package com.zalbezo.gp.payback.controller

import android.app.Activity

import com.zalbezo.gp.bean.PayBackListResultData
import com.zalbezo.gp.network.launchCoroutine
import com.zalbezo.gp.network.onMainThread
import com.zalbezo.gp.payback.callback.OnRequestPayBackListListener
import com.zalbezo.gp.payback.model.PayBackModelImpl
import com.zalbezo.gp.utils.LogUtil

class PayBackController {

    val mModelImpl by lazy { PayBackModelImpl() }

    fun getPayBackList(activity: Activity, sdkUid: String, onRequestPayBackListListener: OnRequestPayBackListListener) {
        // The second lambda handles the throwable; a null exception message reaches the listener
        // as the text "null".
        launchCoroutine(activity, {
            val result = mModelImpl.getPayBackList(activity, sdkUid)
            onMainThread {
                LogUtil.d("getPayBackList onResult:$result")
                parsePayBackListData(result, onRequestPayBackListListener)
            }
        }, { onRequestPayBackListListener.onGetPayBackListError("${it.message}") }, false)
    }

    fun parsePayBackListData(resultData: PayBackListResultData, onRequestPayBackListListener: OnRequestPayBackListListener) {
        // Success needs both fields, e.g. status "1" with code "200" reports the response message
        // as an error.
        if (resultData.status == "1" && resultData.code == "100") {
            onRequestPayBackListListener.onGetPayBackListSuccess(resultData.list.data, "${resultData.list.limitTime}")
        } else {
            onRequestPayBackListListener.onGetPayBackListError("${resultData.message}")
        }
    }
}
