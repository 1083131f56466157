/*
 * Builds the field map for an account registration request and passes it to EyouRepository,
 * returning its decoded result or null.
 */
package com.zalbezo.gp.login.register.model

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils

class RegisterModelImpl {

    val mApiRepository by lazy { EyouRepository() }

    /**
     * 账号注册
     */
    suspend fun getRegisterForEyou(
        activity: Activity,
        username: String,
        pwd: String,
        email: String
    ): EyouRegResultData? {
        val params = HashMap<String, String>()
        // Client id and secret are read from string resources on each call.
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        params["Username"] = username
        // The password goes into params as given; only the copy RegisterController saves locally
        // is encrypted.
        params["Password"] = pwd
        params["Email"] = email
        // Os and reg_type are fixed values for every request from this method.
        params["Os"] = "1"
        params["reg_type"] = "0"
        params["android_id"] = DeviceUtils.getSettingId(activity)
        params["advertiserid"] = DeviceUtils.getGoogleAdvertId(activity)

        // Falls back to "en-US" when no lang value has been saved.
        val lang = SpUtils.getSpValue(activity, "lang", "en-US")
        params["host_lang"] = lang

        // 日志中不输出密码和密钥
        LogUtil.d("eyouRegister params:${params.filterKeys { it != "Password" && it != "Client_secret" }}")
        // Suspends until the repository answers; a null here makes the controller only dismiss
        // loading.
        return mApiRepository.registerForEyou(params)
    }
}
