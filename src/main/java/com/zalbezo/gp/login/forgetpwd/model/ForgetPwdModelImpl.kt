/*
 * Builds the form parameters for a forgot-password request, then suspends on
 * EyouRepository.forgetPwd and returns its result unchanged.
 */
package com.zalbezo.gp.login.forgetpwd.model

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.EyouForgetPwdResultData
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils

class ForgetPwdModelImpl {

    val mApiRepository by lazy { EyouRepository() }

    suspend fun getForgetPwd(
        activity: Activity,
        username: String,
        email: String
    ): EyouForgetPwdResultData {
        val params = HashMap<String, String>()
        params["username"] = username
        params["email"] = email
        // game_id comes from a string resource, not from the caller.
        params["game_id"] = activity.getString(R.string.zalbezo_id)
        // Reads the saved "lang" value, passing "en-US" as the default.
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("forgetPwd params:${params}")

        return mApiRepository.forgetPwd(params)
    }
}
