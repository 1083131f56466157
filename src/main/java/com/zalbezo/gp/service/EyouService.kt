/*
 * Stores the server, role and SDK user ids and a listener, may rebuild the floating view, then
 * asks ServiceController for activity settings. The result comes back through this class's own
 * callbacks: success goes to the caller's listener, and errors are only logged.
 */
package com.zalbezo.gp.service

import android.app.Activity

import com.zalbezo.gp.config.ActiveInfoConfig
import com.zalbezo.gp.floats.FloatManager
import com.zalbezo.gp.listener.OnActiveInfoListener
import com.zalbezo.gp.service.callback.OnRequestServiceListener
import com.zalbezo.gp.service.controller.ServiceController
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SingletonHolder
import com.zalbezo.gp.utils.SpUtils

class EyouService(val activity: Activity) : OnRequestServiceListener {

    /**
     * The companion is a SingletonHolder given this class's constructor, which takes the Activity.
     */
    companion object : SingletonHolder<EyouService, Activity>(::EyouService)

    lateinit var mServerId: String
    lateinit var mRoleId: String
    lateinit var mSdkUid: String

    lateinit var mOnActiveListener: OnActiveInfoListener
    var mController: ServiceController = ServiceController()

    fun getActiveInfo(
        serverId: String, roleId: String, sdkUid: String, onActiveListener: OnActiveInfoListener
    ) {
        mServerId = serverId
        mRoleId = roleId
        mSdkUid = sdkUid
        // This must be assigned before the controller call, because onRequestServiceSuccess reads
        // this lateinit field.
        mOnActiveListener = onActiveListener

        // Both preference reads default to "0". The float is rebuilt only when isShowFloat was
        // stored as "1" and isFloatRemove is absent or "0".
        if (!activity.isFinishing && SpUtils.getSpValue(
                activity, "isFloatRemove", "0"
            ) == "0" && SpUtils.getSpValue(activity, "isShowFloat", "0") == "1"
        ) {
            FloatManager.getInstance(activity).removeView()
            FloatManager.getInstance(activity).createView(mServerId, mRoleId, mSdkUid)
        }

        mController.getActiveInfo(activity, mServerId, mRoleId, mSdkUid, this)
    }

    override fun onRequestServiceSuccess(activeInfoConfig: ActiveInfoConfig) {
        mOnActiveListener.onSuccess(activeInfoConfig)
    }

    /**
     * The caller's listener is not told about failures.
     */
    override fun onRequestServiceError(error: String) {
        LogUtil.d("getActiveInfo error:$error")
    }
}
