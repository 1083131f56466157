/*
 * Wraps the EyouApi object as a singleton for callers that want an instance. sdkInitialize builds
 * the one instance and initialises EyouApi with the same Activity, and getInstance returns it
 * afterwards. Most methods pass their arguments straight through. openCustomerService,
 * requestPermission and the three lifecycle forwards (onResume, onDestroy, onActivityResult)
 * supply the stored Activity instead.
 */
package com.zalbezo.gp

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zalbezo.gp.listener.OnActiveInfoListener
import com.zalbezo.gp.listener.OnLoginListener
import com.zalbezo.gp.listener.OnPermissionListener
import com.zalbezo.gp.model.PayParam

/**
 * Java face of EyouApi for the engine bridge. sdkInitialize keeps the Activity it is given; the
 * calls that come without an Activity use that one. Every call is forwarded to EyouApi.
 */
class EyouSDK private constructor(private val mActivity: Activity) {

    companion object {
        /**
         * Null until sdkInitialize, so getInstance throws a NullPointerException before then; a
         * later sdkInitialize replaces it with an instance holding the new Activity.
         */
        private var instance: EyouSDK? = null

        @JvmStatic
        fun sdkInitialize(activity: Activity) {
            instance = EyouSDK(activity)
            // EyouApi is initialised with the same Activity the instance keeps.
            EyouApi.init(activity)
        }

        /**
         * Valid only after sdkInitialize.
         */
        @JvmStatic
        fun getInstance(): EyouSDK = instance!!
    }

    fun login(activity: Activity, onLoginListener: OnLoginListener) {
        EyouApi.login(activity, onLoginListener)
    }

    fun initEyouServiceInfo(activity: Activity, serverId: String, roleId: String, sdkUid: String, onActiveListener: OnActiveInfoListener) {
        EyouApi.initEyouServiceInfo(activity, serverId, roleId, sdkUid, onActiveListener)
    }

    fun startForGift(activity: Activity, serverId: String, roleId: String, sdkUid: String, cText: String) {
        EyouApi.startForGift(activity, serverId, roleId, sdkUid, cText)
    }

    fun morePay(activity: Activity, serverId: String, roleId: String, sdkUid: String, cText: String) {
        EyouApi.morePay(activity, serverId, roleId, sdkUid, cText)
    }

    fun goGooglePlay(activity: Activity, packageName: String) {
        EyouApi.goGooglePlay(activity, packageName)
    }

    /**
     * Uses the Activity given to sdkInitialize, not the one the caller has in front now;
     * requestPermission and the lifecycle forwards below do the same.
     */
    fun openCustomerService(serverId: String, roleId: String, sdkUid: String) {
        EyouApi.openCustomerService(mActivity, serverId, roleId, sdkUid)
    }

    fun eyouPay(activity: Activity, payParam: PayParam) {
        EyouApi.eyouPay(activity, payParam)
    }

    fun setAutoLoginStauts(activity: Activity, isAuto: Boolean) {
        EyouApi.setAutoLoginStauts(activity, isAuto)
    }

    fun requestPermission(permissions: Array<String>, onPermissionListener: OnPermissionListener) {
        EyouApi.requestPermission(mActivity, permissions, onPermissionListener)
    }

    fun freePurchase(activity: Activity, payParam: PayParam) {
        EyouApi.freePurchase(activity, payParam)
    }

    fun shareImage(context: Context, picFile: String) {
        EyouApi.shareImage(context, picFile)
    }

    fun track(activity: Activity, serverId: String, roleId: String, sdkUid: String, level: String, event: String) {
        EyouApi.track(activity, serverId, roleId, sdkUid, level, event)
    }

    fun onResume() {
        EyouApi.onResume(mActivity)
    }

    fun onDestroy() {
        EyouApi.onDestroy(mActivity)
    }

    /**
     * data may be null, for example for a cancelled result, and is passed on unchanged.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        EyouApi.onActivityResult(mActivity, requestCode, resultCode, data)
    }
}
