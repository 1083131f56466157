package com.zalbezo.gp.notch.utils

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Point

object ScreenUtil {

    /**
     * The full display size in pixels, system bars and cut-out included: [width, height].
     */
    fun getScreenSize(activity: Activity): IntArray {
        val size = Point()
        @Suppress("DEPRECATION")
        activity.windowManager.defaultDisplay.getRealSize(size)
        return intArrayOf(size.x, size.y)
    }

    fun isPortrait(activity: Activity): Boolean =
        activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}
