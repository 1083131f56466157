package com.zalbezo.gp.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.UUID

object DeviceUtils {

    /** Where GoogleServiceManager keeps the advertising id it fetched at init. */
    private const val ADVERT_ID = "advertId"

    /** The SDK's own device id (also sent as "hdid"). */
    private const val ANDROID_DEVICE_ID = "android_device_id"

    /**
     * The Google advertising id. The one saved at init is used; otherwise, off the main thread,
     * it is asked from Google Play services and saved. On the main thread (where that call may not
     * run) or on failure, "" until one has been saved.
     */
    fun getGoogleAdvertId(context: Context): String {
        val advertId = SpUtils.getSpValue(context, ADVERT_ID, "")
        if (advertId.isNotEmpty() || Looper.myLooper() == Looper.getMainLooper()) {
            return advertId
        }
        return try {
            val id = AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext).id ?: ""
            if (id.isNotEmpty()) {
                SpUtils.putSpValue(context, ADVERT_ID, id)
            }
            id
        } catch (e: Exception) {
            LogUtil.d("get AdvertId Error:${e.message}")
            ""
        }
    }

    /**
     * The device id this SDK keeps for the install: made once (a random UUID) and then read back.
     */
    fun getAndroidId(context: Context): String {
        var deviceId = SpUtils.getSpValue(context, ANDROID_DEVICE_ID, "")
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString()
            SpUtils.putSpValue(context, ANDROID_DEVICE_ID, deviceId)
        }
        return deviceId
    }

    /**
     * Settings.Secure.ANDROID_ID, "" when the system has none.
     */
    @SuppressLint("HardwareIds")
    fun getSettingId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
