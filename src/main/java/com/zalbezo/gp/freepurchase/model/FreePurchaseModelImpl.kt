/*
 * Builds and sends the encrypted request bodies for two free-purchase server calls. Each method
 * puts the game id from resources, the user, server and role ids, call-specific fields and the
 * stored language into a JSONObject and logs it. It then AES-encrypts the JSON text and sends it
 * through the repository as the only entry of a map, under "payload", returning the repository's
 * result. Both methods are suspend functions, so callers must run them from a coroutine.
 */
package com.zalbezo.gp.freepurchase.model

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.FreePurchaseActionResultData
import com.zalbezo.gp.bean.FreePurchaseInfoResultData
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import org.json.JSONObject

class FreePurchaseModelImpl {

    /**
     * Created on first access and then shared by both request methods of this instance.
     */
    val mApiRepository: EyouRepository by lazy { EyouRepository() }

    suspend fun getFreePurchaseInfo(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        sku: String
    ): FreePurchaseInfoResultData {
        val freePurchaseInfoParam = JSONObject()
        freePurchaseInfoParam.put("game_id", activity.getString(R.string.zalbezo_id))
        freePurchaseInfoParam.put("user_id", sdkUid)
        freePurchaseInfoParam.put("server_id", serverId)
        freePurchaseInfoParam.put("role_id", roleId)
        freePurchaseInfoParam.put("sku", sku)
        // Uses the "lang" preference, or "en-US" when none has been saved, so host_lang is always
        // present in the payload.
        freePurchaseInfoParam.put(
            "host_lang",
            SpUtils.getSpValue(activity, "lang", "en-US").toString()
        )
        LogUtil.d("getFreePurchaseInfo params:$freePurchaseInfoParam")

        // Only the encrypted string reaches the repository, and a new AESEncode instance is made
        // for each call.
        val params = hashMapOf("payload" to AESEncode().encrypt(freePurchaseInfoParam.toString()))

        return mApiRepository.getFreePurchaseInfo(params)
    }

    /**
     * Same payload shape as the info request, but the sku is replaced by the order id and an
     * action code chosen by the caller.
     */
    suspend fun getFreePurchaseAction(
        activity: Activity, serverId: String, roleId: String, sdkUid: String, orderId: String,
        action: String
    ): FreePurchaseActionResultData {
        val freePurchaseActionParam = JSONObject()
        freePurchaseActionParam.put("game_id", activity.getString(R.string.zalbezo_id))
        freePurchaseActionParam.put("user_id", sdkUid)
        freePurchaseActionParam.put("server_id", serverId)
        freePurchaseActionParam.put("role_id", roleId)
        freePurchaseActionParam.put("google_order_id", orderId)
        freePurchaseActionParam.put("action", action)
        freePurchaseActionParam.put(
            "host_lang",
            SpUtils.getSpValue(activity, "lang", "en-US").toString()
        )
        LogUtil.d("getFreePurchaseAction params:$freePurchaseActionParam")

        val params = hashMapOf("payload" to AESEncode().encrypt(freePurchaseActionParam.toString()))

        return mApiRepository.getFreePurchaseAction(params)
    }
}
