/*
 * Reports whether the device currently has a network that offers internet access.
 */
package com.zalbezo.gp.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetWorkUtils {

    fun isNetWorkAvailable(context: Context): Boolean {
        // A null ConnectivityManager is treated as having no network.
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // No active network means null capabilities, which is read as offline. INTERNET only
            // says the network claims internet access, not that access was checked.
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
        // Before Android 6, the deprecated NetworkInfo connection state is used instead.
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }
}
