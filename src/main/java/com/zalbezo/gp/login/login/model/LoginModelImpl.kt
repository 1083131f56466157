/*
 * Assembles form parameters for each login, registration, tracking, Facebook and currency call,
 * and forwards them to EyouRepository, returning the repository's parsed result. Every method is a
 * suspend function. Each one reads the game id from the given Activity's resources and the saved
 * "lang" preference, which defaults to "en-US", and most add device identifiers from DeviceUtils.
 * Wherever a debug log prints the params, any client secret or password key is left out of the
 * printed copy.
 */
package com.zalbezo.gp.login.login.model

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.CodeData
import com.zalbezo.gp.bean.EyouLoginResultData
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.bean.FBLoginResultData
import com.zalbezo.gp.bean.FacebookData
import com.zalbezo.gp.bean.GoogleLoginResultData
import com.zalbezo.gp.bean.LocalCurrencyResultData
import com.zalbezo.gp.facebook.FBUserInfo
import com.zalbezo.gp.network.MoshiHelper
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.MD5Utils
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import org.json.JSONObject

class LoginModelImpl {
    /**
     * Created on first use and then reused by every request from this instance.
     */
    val mApiRepository: EyouRepository by lazy { EyouRepository() }

    suspend fun getLoginForEyou(
        activity: Activity,
        username: String,
        pwd: String
    ): EyouLoginResultData {
        val params: MutableMap<String, String> = HashMap()
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        params["Username"] = username
        // The password is sent AES-encrypted, the same treatment getLoginForTourist gives its
        // fixed password.
        params["Password"] = AESEncode().encrypt(pwd)
        params["os"] = "1"
        params["advertiserid"] = DeviceUtils.getAndroidId(activity)
        params["android_id"] = DeviceUtils.getSettingId(activity)
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        // Map minus builds a new map, so the removed keys are still sent to the server and are
        // only hidden from the log.
        LogUtil.d("eyouLogin params:${params - "Client_secret" - "Password"}")
        return mApiRepository.eyouLogin(params)
    }

    suspend fun getUserLoginTrack(activity: Activity, userId: String): CodeData {
        val params: MutableMap<String, String> = HashMap()
        params["game_id"] = activity.getString(R.string.zalbezo_id)
        params["game_key"] = activity.getString(R.string.zalbezo_client_secret)
        params["os"] = "1"
        params["user_id"] = userId
        params["advertiserid"] = DeviceUtils.getAndroidId(activity)
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        // In this request game_key carries the client secret, so it is the key left out of the
        // log.
        LogUtil.d("userLoginTrack params:${params - "game_key"}")
        return mApiRepository.userLoginTrack(params)
    }

    suspend fun getLoginForGoogle(
        activity: Activity,
        accId: String,
        email: String
    ): GoogleLoginResultData {
        // The timestamp is in seconds since the epoch: 1234567890123 ms becomes "1234567890". The
        // same string is sent as time and is also part of the sign input.
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        // The sign input concatenates accId, the game id and the timestamp with no separators. For
        // example, "42", "7" and "1234567890" give "4271234567890". That text is AES-encrypted,
        // trimmed of leading and trailing characters up to space, and then passed through md5Sign.
        val sign = AESEncode().encrypt(
            (accId) + activity.getString(R.string.zalbezo_id) + (timeStamp)
        )

        val params: MutableMap<String, String> = HashMap()
        params["userid"] = "" + accId
        params["usermail"] = "" + email
        params["android_id"] = DeviceUtils.getSettingId(activity)
        params["advertiserid"] = DeviceUtils.getGoogleAdvertId(activity)
        params["os"] = "1"
        params["gameid"] = activity.getString(R.string.zalbezo_id)
        params["time"] = timeStamp
        params["sign"] = MD5Utils.md5Sign(sign.trim { it <= ' ' })
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("googleLogin params:$params")
        return mApiRepository.googleLogin(params)
    }

    suspend fun getRegisterForTourist(
        activity: Activity,
        username: String,
        pwd: String
    ): EyouRegResultData {
        // Registers an account under reg_type "0" with an empty Email. The keys here are "Os" and
        // "Email", while the login calls use "os", and the server receives each key exactly as
        // written.
        val params: MutableMap<String, String> = HashMap()
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        params["Username"] = username
        params["Password"] = pwd
        params["Email"] = ""
        params["Os"] = "1"
        params["reg_type"] = "0"
        params["android_id"] = DeviceUtils.getSettingId(activity)
        params["advertiserid"] = DeviceUtils.getAndroidId(activity)
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("touristLogin eyouRegister params:${params - "Client_secret" - "Password"}")
        return mApiRepository.registerForEyou(params)
    }

    suspend fun getLoginForTourist(activity: Activity): EyouLoginResultData {
        var userId = DeviceUtils.getAndroidId(activity)
        val settingId = DeviceUtils.getSettingId(activity)
        // The code falls back to the settings id when the getAndroidId value is null, empty or the
        // all-zero UUID string. Whichever value is chosen becomes the tourist Username.
        if (StringUtils.isNullOrEmpty(userId) || (userId == "00000000-0000-0000-0000-000000000000")) {
            userId = settingId
        }
        LogUtil.d("TouristDeviceId:$userId")
        val params: MutableMap<String, String> = HashMap()
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        params["Username"] = userId
        // Every tourist login sends the same fixed password, encrypted as in getLoginForEyou, so
        // only Username differs between devices.
        params["Password"] = AESEncode().encrypt("<TOURIST_PASSWORD>")
        params["os"] = "1"
        params["advertiserid"] = DeviceUtils.getAndroidId(activity)
        params["android_id"] = DeviceUtils.getSettingId(activity)
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("touristLogin eyouLogin params:${params - "Client_secret" - "Password"}")
        return mApiRepository.eyouLogin(params)
    }

    suspend fun getLoginForFB(activity: Activity, accessToken: String): FBLoginResultData {
        // The id list for the token is fetched before the params are built. Each entry adds an
        // indexed pair: two entries give fb_id_0, app_id_0, fb_id_1 and app_id_1, and an empty
        // list adds none.
        val facebookData: FacebookData = mApiRepository.getFBIdForBusiness(accessToken)
        val num = facebookData.data.size
        val params: MutableMap<String, String> = HashMap()
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        params["Os"] = "1"
        params["advertiserid"] = DeviceUtils.getAndroidId(activity)
        for (i in 0 until num) {
            params["fb_id_$i"] = facebookData.data[i].id.toString()
            params["app_id_$i"] = facebookData.data[i].app.id.toString()
        }
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("fbLogin params:${params - "Client_secret"}")
        return mApiRepository.fbLogin(params)
    }

    suspend fun uploadFBUserInfo(activity: Activity, user: JSONObject) {
        // The flag is cleared before parsing, so it stays false even if parsing or the upload
        // later throws.
        SpUtils.putSpValue(activity, "isFBInfo", false)
        val info: FBUserInfo? = MoshiHelper.moshi
            .adapter<FBUserInfo>(object : MoshiHelper.TypeToken<FBUserInfo>() {}.type)
            .fromJson(user.toString())
        val params: MutableMap<String, String> = HashMap()
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        // If parsing returns null, or a field is null, toString yields the text "null", so every
        // key is still sent.
        params["id"] = info?.id.toString()
        params["Os"] = "1"
        params["name"] = info?.name.toString()
        params["first_name"] = info?.first_name.toString()
        params["last_name"] = info?.last_name.toString()
        params["email"] = info?.email.toString()
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        // The upload's response is neither returned nor checked here.
        mApiRepository.uploadFBUserInfo(params)
    }

    suspend fun getLocalCurrency(activity: Activity): LocalCurrencyResultData {
        val params: MutableMap<String, String> = HashMap()
        params["gameid"] = activity.getString(R.string.zalbezo_id)
        params["isios"] = "0"
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("getLocalCurrency params:$params")
        return mApiRepository.getLocalCurrency(params)
    }
}
