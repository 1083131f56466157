/*
 * Opens the customer-service chat screen for a role. A caller gets a fresh instance bound to an
 * activity and asks for a customer token; on success, this class starts IMActivity with the role,
 * server, uid and token as extras. When the uid is "0", it first registers a random account
 * through IMController and then requests the token with the uid that comes back. IMController
 * answers through the listener methods below, which read the lateinit fields that getCustomerToken
 * sets.
 */
package com.zalbezo.gp.im

import android.app.Activity
import android.content.Intent
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.im.callback.OnRequestCustomerTokenListener
import com.zalbezo.gp.im.controller.IMController
import com.zalbezo.gp.im.ui.IMActivity
import com.zalbezo.gp.login.register.callback.OnRequestRegisterListener
import com.zalbezo.gp.utils.LogUtil
import java.security.SecureRandom

class EyouIM private constructor(val activity: Activity): OnRequestCustomerTokenListener, OnRequestRegisterListener {

    private var mController: IMController = IMController()
    private lateinit var mServerId: String
    private lateinit var mRoleId: String
    private lateinit var mSdkUid: String

    /**
     * The ids are stored before any request starts because onGetTokenSuccess reads them later, and
     * reading a lateinit field that was never set throws.
     */
    fun getCustomerToken(serverId: String, roleId: String, sdkUid: String) {
        mServerId = serverId
        mRoleId = roleId
        mSdkUid = sdkUid
        if (sdkUid == "0") {
            // 先注册再登录
            val random = SecureRandom()
            // nextDouble is in [0,1), so the username falls between 1000000 and 9999999; for
            // example, 0.5 gives 5.5 * 1000000 = 5500000.
            val username = ((random.nextDouble() * 9 + 1) * 1000000).toInt().toString()
            // The same scheme with 100000 gives a six-digit password between 100000 and 999999.
            val password = ((random.nextDouble() * 9 + 1) * 100000).toInt().toString()
            mController.getRegisterForEyou(activity, username, password, "", this)
        } else {
            mController.getCustomerToken(activity, mServerId, mRoleId, sdkUid, this)
        }
    }

    override fun onGetTokenSuccess(token: String) {
        LogUtil.d("onGetTokenSuccess token:$token")
        val intent = Intent(activity, IMActivity::class.java)
        intent.putExtra("roleId", mRoleId)
        intent.putExtra("serverId", mServerId)
        intent.putExtra("sdkUid", mSdkUid)
        intent.putExtra("token", token)
        activity.startActivity(intent)
    }

    override fun onGetTokenError() {
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    /**
     * This replaces the "0" uid with the new account's uid, so the intent extras carry the
     * registered id.
     */
    override fun onRegisterSuccess(userId: String) {
        mSdkUid = userId
        mController.getCustomerToken(activity, mServerId, mRoleId, userId, this)
    }

    override fun onRegisterError(error: String) {
        activity.toastShort(error)
    }

    companion object {
        /** A new instance on [activity] each time, so no screen is started from an activity that is gone. */
        fun getInstance(activity: Activity) = EyouIM(activity)
    }
}
