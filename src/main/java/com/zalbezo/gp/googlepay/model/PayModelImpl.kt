/*
 * Builds request parameters for four purchase-related server calls and hands them to
 * EyouRepository, returning its result. getGoogleOrder and getGoogleCallBack fill a string map,
 * pass it through StringUtils.spliceParam and send the output as a single order_info field.
 * getPayBackCallBack and getGooglePreOrderReward instead build a JSONObject, encrypt its text with
 * AESEncode and send it as payload. The order and verification calls also attach tracking IDs from
 * DeviceUtils, AppsFlyer and AdjustMonitor, plus the stored language. All methods are suspend
 * functions, so callers must run them from a coroutine.
 */
package com.zalbezo.gp.googlepay.model

import android.app.Activity
import com.appsflyer.AppsFlyerLib
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.adjust.AdjustMonitor
import com.zalbezo.gp.bean.GoogleCallbackResultData
import com.zalbezo.gp.bean.GoogleOrderResultData
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import org.json.JSONObject

class PayModelImpl {

    /**
     * Created on first access and then shared by every call on this instance.
     */
    val mApiRepository: EyouRepository by lazy {
        EyouRepository()
    }

    suspend fun getGoogleOrder(
        activity: Activity,
        sdkUid: String,
        serverId: String,
        roleId: String,
        cpOrderId: String,
        sku: String,
        product: String,
        amount: String,
        coin: String,
        cText: String,
        skuType: String,
        isConsumeOrder: String
    ): GoogleOrderResultData {
        // params holds the readable fields; only paramsResult, which carries order_info, is sent.
        val params = HashMap<String, String>()
        val paramsResult = HashMap<String, String>()

        // The game ID comes from a string resource, which is why an Activity is needed.
        params["game_id"] = activity.getString(R.string.zalbezo_id)
        params["user_id"] = sdkUid
        params["server_id"] = serverId
        params["role_id"] = roleId
        params["cp_order_id"] = cpOrderId
        params["sku"] = sku
        params["product_name"] = product
        params["amount"] = amount
        params["currency"] = coin
        val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
        params["version"] = packageInfo.versionName
        // Reads the device ID saved under "android_device_id", with an empty default when nothing
        // was saved.
        val deviceId =
            SpUtils.getSpValue(activity, "android_device_id", "").toString()
        params["Ctext"] = cText
        params["hdid"] = deviceId
        params["advertiserid"] =
            DeviceUtils.getGoogleAdvertId(activity).toString()
        params["appsflyer_id"] = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        params["adjust_id"] = AdjustMonitor.getInstance(activity).getAdjustId()
        // The language comes from the "lang" preference and defaults to "en-US" when unset.
        params["host_lang"] =
            SpUtils.getSpValue(activity, "lang", "en-US").toString()

        // Every field, including the tracking IDs, travels only inside this one order_info value.
        val orderInfo = StringUtils.spliceParam(params).toString()
        paramsResult["order_info"] = orderInfo
        LogUtil.d("getGoogleOrder params:$params")
        // The second log shows paramsResult, the map that is actually sent.
        LogUtil.d("getGoogleOrder params encrypt:$paramsResult")
        return mApiRepository.getGoogleOrder(paramsResult)
    }

    suspend fun getGoogleCallBack(
        activity: Activity,
        orderId: String,
        packageName: String,
        receiptToken: String,
        payAccountRegion: String,
        payAccount: String,
        payCurrency: String
    ): GoogleCallbackResultData {
        val params = HashMap<String, String>()
        params["package_name"] = packageName
        params["receipt_token"] = receiptToken
        params["pay_account_region"] = payAccountRegion
        params["pay_account"] = payAccount
        params["ey_order_id"] = orderId
        params["pay_currency"] = payCurrency
        params["advertiserid"] =
            DeviceUtils.getGoogleAdvertId(activity).toString()
        params["appsflyer_id"] = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        params["adjust_id"] = AdjustMonitor.getInstance(activity).getAdjustId()

        params["host_lang"] =
            SpUtils.getSpValue(activity, "lang", "en-US").toString()

        val orderInfo = StringUtils.spliceParam(params).toString()
        val paramsResult = HashMap<String, String>()
        paramsResult["order_info"] = orderInfo
        LogUtil.d("getGoogleCallBack params:$params")
        return mApiRepository.getGoogleCallBack(paramsResult)
    }

    suspend fun getPayBackCallBack(
        activity: Activity,
        orderId: String,
        packageName: String,
        receiptToken: String
    ): GoogleCallbackResultData {
        // Unlike the two methods above, this one sends only three fields, as an encrypted JSON
        // string rather than spliced map values.
        val params = JSONObject()
        params.put("ey_order_id", orderId)
        params.put("package_name", packageName)
        params.put("receipt_token", receiptToken)
        LogUtil.d("getPayBackCallBack params:$params")
        val paramsResult = HashMap<String, String>()
        paramsResult["payload"] = AESEncode().encrypt(params.toString())
        return mApiRepository.getPayBackCallBack(paramsResult)
    }

    suspend fun getGooglePreOrderReward(
        activity: Activity,
        sdkUid: String,
        serverId: String,
        roleId: String,
        packageName: String,
        sku: String,
        receiptToken: String
    ): GoogleCallbackResultData {
        val jsonObj = JSONObject()
        // Here the game ID goes into the encrypted JSON, whereas getGoogleCallBack sends none.
        jsonObj.put("game_id", activity.getString(R.string.zalbezo_id))
        jsonObj.put("user_id", sdkUid)
        jsonObj.put("server_id", serverId)
        jsonObj.put("role_id", roleId)
        jsonObj.put("sku", sku)

        jsonObj.put("package_name", packageName)
        jsonObj.put("receipt_token", receiptToken)
        LogUtil.d("getGooglePreOrderReward params:$jsonObj")
        val paramsResult = HashMap<String, String>()
        paramsResult["payload"] = AESEncode().encrypt(jsonObj.toString().trim())
        return mApiRepository.getGooglePreOrderReward(paramsResult)
    }
}
