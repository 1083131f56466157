/*
 * Builds the delete-account request body and sends it through EyouRepository, returning the result
 * to the controller.
 */
package com.zalbezo.gp.deleteaccount.model

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.DeleteAccountResultData
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import org.json.JSONObject

class DeleteAccountModelImpl {
    private val mApiRepository: EyouRepository by lazy { EyouRepository() }

    suspend fun getDeleteAccount(activity: Activity, userId: String): DeleteAccountResultData {
        val jsonObject = JSONObject().apply {
            put("game_id", activity.getString(R.string.zalbezo_id))
            put("os", "1")
            put("user_id", userId)
            // The language falls back to en-US when no lang value is stored.
            put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US"))
        }
        LogUtil.d("getDeleteAccount params:$jsonObject")
        val postMap = HashMap<String, String>()
        val aesEncode = AESEncode()
        // The whole JSON string is encrypted and sent as the single payload field, so the request
        // carries the individual fields only inside that encrypted value.
        val params = aesEncode.encrypt(jsonObject.toString())
        postMap["payload"] = params
        return mApiRepository.deleteAccount(postMap)
    }
}
