package com.zalbezo.gp.utils

import android.content.Context
import android.content.pm.PackageManager

object SystemUtils {

    /**
     * The application's manifest meta-data value under [key], null when there is none.
     */
    fun getDataInfo(context: Context, key: String): String? {
        return try {
            val appInfo = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            appInfo.metaData?.getString(key)
        } catch (e: PackageManager.NameNotFoundException) {
            LogUtil.d("getDataInfo error:${e.message}")
            null
        }
    }
}
