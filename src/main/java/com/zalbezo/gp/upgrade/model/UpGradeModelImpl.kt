/*
 * Builds the request maps for the upgrade check and the install report, then sends both through
 * one shared EyouRepository. Both maps start with the same base keys: game_id and game_key from
 * string resources, os fixed at "1", the running build's versionName, and host_lang from the saved
 * "lang" value with "en-US" as the fallback.
 */
package com.zalbezo.gp.upgrade.model

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.CodeData
import com.zalbezo.gp.bean.UpGradeResultData
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils

/**
 * 描述:升级模块请求模型. Both requests name the game, the os and the running build's version.
 */
class UpGradeModelImpl {
    /**
     * The repository is created on first use and then reused by both requests.
     */
    val mApiRepository: EyouRepository by lazy { EyouRepository() }

    /**
     * 获取升级信息: the answer carries the upgrade prompt and the server's switches.
     */
    suspend fun getUpGrade(activity: Activity): UpGradeResultData {
        val params: MutableMap<String, String> = HashMap()
        params["game_id"] = activity.getString(R.string.zalbezo_id)
        params["game_key"] = activity.getString(R.string.zalbezo_client_secret)
        params["os"] = "1"
        // versionName is nullable. When it is null, toString() yields the text "null" rather than
        // throwing.
        params["version"] = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName.toString()
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        // `params - "game_key"` builds a new map just for the log line, so the log leaves out
        // game_key while the map that is sent still holds it.
        LogUtil.d("upGrade params:${params - "game_key"}")
        return mApiRepository.upGrade(params)
    }

    /**
     * 安装信息追踪: reports this device's install of the running build.
     */
    suspend fun installInfoTrack(activity: Activity): CodeData {
        val params: MutableMap<String, String> = HashMap()
        params["game_id"] = activity.getString(R.string.zalbezo_id)
        params["game_key"] = activity.getString(R.string.zalbezo_client_secret)
        params["os"] = "1"
        params["version"] = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName.toString()
        // advertiserid carries the SDK's stored random UUID from DeviceUtils.getAndroidId.
        // android_id carries Settings.Secure.ANDROID_ID from getSettingId.
        params["advertiserid"] = DeviceUtils.getAndroidId(activity)
        params["android_id"] = DeviceUtils.getSettingId(activity)
        params["host_lang"] = SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("installInfoTrack params:${params - "game_key"}")
        return mApiRepository.installInfoTrack(params)
    }
}
