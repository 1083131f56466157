/*
 * Sends debug messages to logcat under the fixed tag EyouSDK.
 */
package com.zalbezo.gp.utils

import android.util.Log

object LogUtil {
    private const val TAG = "EyouSDK"

    @JvmStatic
    fun d(msg: String) {
        Log.d(TAG, msg)
    }
}
