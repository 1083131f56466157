/*
 * Builds request parameter maps from the activity's string resources, the device id, the stored
 * language and the caller's values, and passes them to a lazily created repository for two suspend
 * calls: fetching a customer token and registering an account. The token request carries an MD5
 * signature over a time-stamped string, while registration sends client id and client secret
 * instead. Both read "lang" from SpUtils, so host_lang follows whatever language was last stored.
 */
package com.zalbezo.gp.im.model

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.CustomerTokenData
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.MD5Utils
import com.zalbezo.gp.utils.SpUtils

class IMModelImpl {

    /**
     * Created on first use and then shared by both calls on this instance.
     */
    private val mApiRepository by lazy {
        EyouRepository()
    }


    /**
     * 获取token
     * @param activity Activity
     * @param serverId String
     * @param roleId String
     * @param sdkUid String
     */
    suspend fun getCustomerToken( activity: Activity,serverId: String, roleId: String, sdkUid :String)
            : CustomerTokenData {

        val timeStamp = System.currentTimeMillis();
        // Whole seconds as text, e.g. 12345678 ms gives "12345"; computed once so the signed time
        // and rtime are the same value.
        val time = (timeStamp / 1000).toString()
        // Concatenates game id, device id, role id, seconds, server id and user id in this fixed
        // order plus a constant suffix, using the same values sent below, so any change to a sent
        // field must be mirrored here to keep sign consistent.
        val key = activity.getString(R.string.zalbezo_id)+DeviceUtils.getAndroidId(activity)+roleId+
                time+serverId+sdkUid+"SIGN_SECRET_PLACEHOLDER"

        var paramValue = HashMap<String,String>()
        paramValue["userid"] = sdkUid
        paramValue["serverid"] = serverId
        paramValue["roleid"] = roleId
        paramValue["hdinfo"] = DeviceUtils.getAndroidId(activity)
        paramValue["gameid"] =activity.getString(R.string.zalbezo_id)
        paramValue["rtime"] = time
        paramValue["sign"] = MD5Utils.md5Sign(key)

        // Falls back to "en-US" when no language is stored.
        val hostLang = SpUtils.getSpValue(activity, "lang","en-US")
        paramValue["host_lang"] = hostLang

        LogUtil.d("getCustomerToken params:$paramValue")

        return mApiRepository.getCustomerToken(paramValue)
    }


    suspend fun getRegisterForEyou( activity: Activity, username: String, pwd: String,email:String)
    : EyouRegResultData {

        var paramValue = HashMap<String,String>()
        paramValue["Client_id"] = activity.getString(R.string.zalbezo_id)
        paramValue["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        paramValue["Username"] = username
        paramValue["Password"] = pwd
        paramValue["Email"] = email
        paramValue["Os"] = "1"
        val hostLang = SpUtils.getSpValue(activity, "lang","en-US")
        paramValue["host_lang"] = hostLang

        // Password and Client_secret are left out of the logged map only; the request still
        // contains them.
        LogUtil.d("eyouRegister params:${paramValue.filterKeys { it != "Password" && it != "Client_secret" }}")

        return mApiRepository.registerForEyou(paramValue)
    }

}
