/*
 * Builds the request parameters for the floating menu's account actions, hands them to
 * EyouRepository and returns the result object it gives back. Each suspend method reads the
 * language from the shared preference "lang" (default "en-US"), takes the game id from the
 * zalbezo_id string resource where the request uses one, logs the parameters, then awaits one
 * repository call. The class keeps no state apart from the repository, which is created on first
 * use and shared by every method. Password fields are left out of each log line, and the Eyou bind
 * request goes out as one encrypted payload rather than as separate fields.
 */
package com.zalbezo.gp.floats.model

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.BindPhoneCodeResultData
import com.zalbezo.gp.bean.CheckPhoneResultData
import com.zalbezo.gp.bean.EyouAccountBindResultData
import com.zalbezo.gp.bean.FloatFBResultData
import com.zalbezo.gp.bean.GetPhoneCodeResultData
import com.zalbezo.gp.bean.TouristBindResultData
import com.zalbezo.gp.bean.UpdatePwdByPhoneResultData
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.MD5Utils
import com.zalbezo.gp.utils.SpUtils
import org.json.JSONObject

class FloatModelImpl() {

    /**
     * Created by the first method that touches it, then reused by every later request on this
     * instance.
     */
    val mApiRepository: EyouRepository by lazy {
        EyouRepository()
    }

    /**
     * The account is identified by area code, phone and uid; token and code are passed through
     * unchanged alongside the old and new passwords.
     */
    suspend fun updatePwd(
        activity: Activity,
        areaCode: String,
        sdkUid: String,
        phone: String,
        oldPwd: String,
        newPwd: String,
        token: String,
        code: String
    ): UpdatePwdByPhoneResultData {

        val params = HashMap<String, String>()
        params["area"] = areaCode
        params["uid"] = sdkUid
        params["phone"] = phone
        params["old_pwd"] = oldPwd
        params["new_pwd"] = newPwd
        params["token"] = token
        params["code"] = code
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        // Subtracting a key from a map gives a new map without it, so the two passwords stay out
        // of the log while params still carries them to the request.
        LogUtil.d("updatePwd params:${params - "old_pwd" - "new_pwd"}")

        return mApiRepository.updatePwdByPhone(params)
    }

    suspend fun bindPhone(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        phone: String,
        areaCode: String,
        token: String,
        code: String
    ): BindPhoneCodeResultData {
        val params = HashMap<String, String>()
        // The game id comes from the zalbezo_id resource, not from an argument, so it follows the
        // app's resources.
        params["gameid"] = activity.getString(R.string.zalbezo_id)
        params["serverid"] = serverId
        params["roleid"] = roleId
        params["uid"] = sdkUid
        params["phone"] = phone
        params["token"] = token
        params["code"] = code
        params["area"] = areaCode
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("bindPhone params:$params")

        return mApiRepository.bindPhone(params)
    }

    suspend fun getPhoneCode(
        activity: Activity,
        sdkUid: String,
        phone: String,
        areaCode: String
    ): GetPhoneCodeResultData {

        val params = HashMap<String, String>()
        // The sign base is area code, game id, phone and uid joined with no separator, then a
        // fixed suffix; e.g. area "86", game id "12", phone "1380" and uid "7" give "861213807"
        // followed by the suffix. Reordering these fields changes the MD5 value sent as sign.
        val baseString: String = areaCode + activity.getString(R.string.zalbezo_id) + phone +
                sdkUid + "SIGN_SALT_PLACEHOLDER"
        // Key spelling differs between requests (game_id here, gameid in bindPhone, Client_id in
        // the FB and check requests), so copy each key exactly.
        params["game_id"] = activity.getString(R.string.zalbezo_id)
        params["uid"] = sdkUid
        params["phone"] = phone
        params["area"] = areaCode
        params["sign"] = MD5Utils.md5Sign(baseString)
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("getPhoneCode params:$params")

        return mApiRepository.getPhoneCode(params)
    }

    suspend fun eyouAccountBind(
        activity: Activity,
        sdkUid: String,
        username: String,
        password: String
    ): EyouAccountBindResultData {

        // os is always sent as the string "1".
        val params: JSONObject = JSONObject().apply {
            put("user_id", sdkUid)
            put("os","1")
            put("game_id", activity.getString(R.string.zalbezo_id))
            put("user_name", username)
            put("password", password)
            put("host_lang", SpUtils.getSpValue(activity, "lang", "en-US"))
        }
        // The log prints a copy parsed from the JSON text with password removed; removing the key
        // from params itself would also drop it from the encrypted payload.
        LogUtil.d("eyouAccountBind params:${JSONObject(params.toString()).apply { remove("password") }}")

        // The whole JSON text goes through AESEncode().encrypt and is sent as the single field
        // payload.
        val data = HashMap<String, String>().apply {
            put("payload", AESEncode().encrypt(params.toString()))
        }

        return mApiRepository.eyouAccountBind(data)
    }

    suspend fun getFloatFBLink(
        activity: Activity
    ): FloatFBResultData {
        val params = HashMap<String, String>()
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("getFloatFBLink params:$params")

        return mApiRepository.getFloatFBLink(params)
    }

    /**
     * Sends the bind-status query keyed by Client_id, serverid, roleid and uid.
     */
    suspend fun checkBindPhone(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        type:String
    ): CheckPhoneResultData {
        val params = HashMap<String, String>()
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["serverid"] = serverId
        params["roleid"] = roleId
        params["uid"] = sdkUid
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("checkBindPhone params:$params")

        return mApiRepository.checkBindPhone(params)
    }

    suspend fun touristBind(
        activity: Activity,
        sdkUid: String,
        username: String,
        password: String,
        tour_username: String,
        tour_password: String
    ): TouristBindResultData {

        // OldUsername and OldPassword carry the tourist credentials; Username and Password carry
        // the account they are bound to.
        val params = HashMap<String, String>()
        params["Userid"] = sdkUid
        params["Username"] = username
        params["Password"] = password
        params["OldUsername"] = tour_username
        params["OldPassword"] = tour_password
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        // As in updatePwd, both passwords are removed from the logged copy only, not from the
        // request.
        LogUtil.d("touristBind params:${params - "Password" - "OldPassword"}")

        return mApiRepository.touristBind(params)
    }
}
