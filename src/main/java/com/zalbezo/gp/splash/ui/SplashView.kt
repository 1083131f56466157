package com.zalbezo.gp.splash.ui

import android.app.Activity

/**
 * Static entry to the splash for Java (SDKDelegate) and Kotlin (EyouApi): both go to the
 * SplashDialog kept for the Activity.
 */
object SplashView {

    @JvmStatic
    fun show(activity: Activity) {
        SplashDialog.getInstance(activity).show()
    }

    /**
     * Counts toward closing; see SplashDialog.dismiss().
     */
    @JvmStatic
    fun dismiss(activity: Activity) {
        SplashDialog.getInstance(activity).dismiss()
    }
}
