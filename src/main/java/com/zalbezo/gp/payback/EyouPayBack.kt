/*
 * Creating this class immediately requests the pay-back list for the given user through
 * PayBackController, passing itself as the listener. A successful response with a non-empty list
 * builds a PayBackDialog from the server, role, user, limit time and items. Empty lists and errors
 * are only logged.
 */
package com.zalbezo.gp.payback

import android.app.Activity

import com.zalbezo.gp.bean.PayBackListResultItem
import com.zalbezo.gp.payback.callback.OnRequestPayBackListListener
import com.zalbezo.gp.payback.controller.PayBackController
import com.zalbezo.gp.payback.ui.PayBackDialog
import com.zalbezo.gp.utils.LogUtil

class EyouPayBack(
    activity: Activity,
    serverId: String,
    roleId: String,
    sdkUid: String
) : OnRequestPayBackListListener {

    var mActivity: Activity = activity
    var mServerId: String = serverId
    var mRoleId: String = roleId
    var mSdkUid: String = sdkUid
    var mController: PayBackController = PayBackController()

    /**
     * The request starts during construction, so a callback can arrive any time after the object
     * exists.
     */
    init {
        initData()
    }

    fun initData() {
        mController.getPayBackList(mActivity, mSdkUid, this)
    }

    override fun onGetPayBackListSuccess(data: MutableList<PayBackListResultItem>, limitTime: String) {
        LogUtil.d("onGetPayBackListSuccess")
        if (data.isNotEmpty()) {
            PayBackDialog(mActivity, mServerId, mRoleId, mSdkUid, limitTime, data)
        } else {
            LogUtil.d("PayBack Data is empty.")
        }
    }

    override fun onGetPayBackListError(error: String) {
        LogUtil.d("onGetPayBackListError:${error}")
    }
}
