package com.zalbezo.gp.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object MarketTools {

    /**
     * Opens the app's details page in the store app [marketPkg] (any store app when it is empty).
     */
    fun startMarket(activity: Activity, packageName: String, marketPkg: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            if (marketPkg.isNotEmpty()) {
                intent.setPackage(marketPkg)
            }
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtil.d("startMarket error:${e.message}")
        }
    }
}
