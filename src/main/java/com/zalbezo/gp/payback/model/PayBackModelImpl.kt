/*
 * Builds the pay-back list request as a JSON object holding the game id from resources, the user
 * id, a fixed pay mode and the stored language. It encrypts that JSON with AESEncode and hands
 * EyouRepository a one-entry map under "payload", returning the repository's parsed result as is.
 */
package com.zalbezo.gp.payback.model

import android.app.Activity

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.PayBackListResultData
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils

import java.util.HashMap

import org.json.JSONObject

class PayBackModelImpl {

    val mApiRepository by lazy { EyouRepository() }

    /**
     * Suspending, so callers such as PayBackController must run it inside a coroutine.
     */
    suspend fun getPayBackList(activity: Activity, sdkUid: String): PayBackListResultData {
        var params = JSONObject()
        params.put("game_id", activity.getString(R.string.zalbezo_id))
        params.put("user_id", sdkUid)
        params.put("pay_mode", "1")
        // Uses "en-US" when no "lang" preference is stored.
        params.put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US").toString())
        LogUtil.d("getPayBackList params:$params")
        // The request body is sent AES-encrypted as a single "payload" field
        val encode = AESEncode()
        val payload = encode.encrypt(params.toString())
        val paramsMap = HashMap<String, String>()
        paramsMap["payload"] = payload
        return mApiRepository.getPayBackList(paramsMap)
    }
}
