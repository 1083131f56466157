package com.zalbezo.gp.service.model

import android.app.Activity
import com.appsflyer.AppsFlyerLib
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.adjust.AdjustMonitor
import com.zalbezo.gp.bean.GetServiceResultData
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils

/**
 * 服务信息请求模型
 */
class ServiceModelImpl {

    val mApiRepository: EyouRepository by lazy {
        EyouRepository()
    }
    
    /**
     * A null serverId, roleId or sdkUid is stored as a null map value rather than being left out.
     */
    suspend fun getActiveInfo(activity: Activity, serverId: String?, roleId: String?, sdkUid: String?): GetServiceResultData {
        val map = HashMap<String,String?>()
        //游戏id
        map["gameid"] = activity.getString(R.string.zalbezo_id)
        //游戏加密key
        map["gamekey"] = activity.getString(R.string.zalbezo_client_secret)
        //登录用户uid
        map["uid"] = sdkUid
        //用户所在服务器id
        map["serverid"] = serverId
        //用户角色id
        map["roleid"] = roleId
        //设备系统类型, 1:android
        map["os"] = "1"
        //游戏版本号 应用的version值(app的versionName字段)
        val versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        map["version"] = versionName
        //设备广告id, 此处使用android id
        map["advertiserid"] = DeviceUtils.getAndroidId(activity)
        //设备的android id
        map["android_id"] = DeviceUtils.getAndroidId(activity)
        //appsflyer id
        val appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        map["appsflyer_id"] = appsFlyerUID
        val tag = "fcm_token"
        // Falls back to an empty string when nothing is stored. A stored value that is not a
        // String makes this read throw.
        val dToken = SpUtils.getSpValue(activity, tag, "")
        //fcm推送的token
        map["dtoken"] = dToken
        //获取语言
        map["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        //adjust信息
        map["adjust_id"] = AdjustMonitor.getInstance(activity).getAdjustId()
        // Only the logged copy drops "gamekey". filterKeys returns a new map, so the request on
        // the next line still sends the key.
        LogUtil.d("eyouService params:${map.filterKeys { it != "gamekey" }}")
        return mApiRepository.getActiveInfo(map)
    }



}
