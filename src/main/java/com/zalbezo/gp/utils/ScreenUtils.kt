/*
 * Reads the activity's current orientation and width from its resources.
 */
package com.zalbezo.gp.utils

import android.app.Activity
import android.content.res.Configuration

object ScreenUtils {

    /**
     * True when the activity is in landscape.
     */
    fun isScreenChange(activity: Activity): Boolean =
        activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * This is the width in pixels from the resources' display metrics, which may leave out system
     * bars, unlike the real size from ScreenUtil.getScreenSize.
     */
    fun getScreenWidth(activity: Activity): Int = activity.resources.displayMetrics.widthPixels
}
