/*
 * Asks the controller for upgrade data tied to one Activity, stores the returned description and
 * upgrade flag in preferences, and shows a dialog whose button opens either a direct link or the
 * store page. The class is itself the listener for both controller callbacks, so getUpGrade routes
 * results back into the methods below. Failures and the tracking result are only logged.
 */
package com.zalbezo.gp.upgrade

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.upgrade.callback.OnRequestInfoTrackListener
import com.zalbezo.gp.upgrade.callback.OnRequestUpGradeListener
import com.zalbezo.gp.upgrade.controller.UpGradeController
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.MarketTools
import com.zalbezo.gp.utils.SingletonHolder
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.SystemUtils
import com.zalbezo.gp.widget.MaterialDialog

/**
 * 描述: 应用版本升级
 */
class EyouUpGrade(val activity: Activity) : OnRequestUpGradeListener, OnRequestInfoTrackListener {

    companion object : SingletonHolder<EyouUpGrade, Activity>(::EyouUpGrade)

    var mController = UpGradeController()

    /**
     * One dialog is built with the activity and reconfigured by each success callback instead of
     * being created anew.
     */
    var mUpdateDialog: MaterialDialog = MaterialDialog(activity)

    fun getUpGrade() {
        /**
         * Starts the upgrade request and then the install tracking request; each one reports back
         * through this object's own callbacks, independently of the other.
         */
        mController.getUpGrade(activity, this)
        mController.installInfoTrack(activity, this)
    }

    override fun onRequestUpGradeSuccess(uprDesc: String, isUpgrade: String, urlBuildid: String) {
        LogUtil.d("upGrade Result Success")
        // Both values are stored before the activity check, so they persist even when no dialog
        // can be shown.
        SpUtils.putSpValue(activity, "isUpgrade", isUpgrade)
        SpUtils.putSpValue(activity, "uprDesc", uprDesc)
        // "1" marks a forced upgrade: that dialog has no cancel button and ignores touches outside
        // it, while any other value gives a dialog that can be dismissed by touch or by the cancel
        // button.
        if (isUpgrade == "1") {
            if (!activity.isFinishing) {
                mUpdateDialog
                    .setTitle(activity.getString(R.string.upgrade_tip))
                    .setMessage(uprDesc)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton(activity.getString(R.string.upgrade_ok)) { updateApplication(urlBuildid) }
                mUpdateDialog.show()
            }
        } else {
            if (!activity.isFinishing) {
                mUpdateDialog
                    .setTitle(activity.getString(R.string.upgrade_tip))
                    .setMessage(uprDesc)
                    .setCanceledOnTouchOutside(true)
                    .setPositiveButton(activity.getString(R.string.upgrade_ok)) { updateApplication(urlBuildid) }
                    .setNegativeButton(activity.getString(R.string.upgrade_cancel)) { mUpdateDialog.dismiss() }
                mUpdateDialog.show()
            }
        }

    }

    /*弹窗显示升级APP*/
    fun updateApplication(urlBuildid: String) {
        LogUtil.d("urlBuildid:$urlBuildid")
        // The "eyoupay" data value picks the channel: "eweb" opens the returned value as a URL,
        // and anything else passes the same value to MarketTools with the store package
        // com.android.vending.
        if (SystemUtils.getDataInfo(activity, "eyoupay") == "eweb") {
            LogUtil.d("HD Apk Update")
            // A null or empty link makes the button do nothing.
            if (StringUtils.isNullOrEmpty(urlBuildid)) {
                return
            }
            // 使用Intent并设置该Intent的Action为ACTION_VIEW
            try {
                // If no installed app can view the URI, startActivity throws; the exception is
                // printed and not rethrown.
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(urlBuildid)
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            LogUtil.d("Google Apk Update")
            MarketTools.startMarket(activity, urlBuildid, "com.android.vending")
        }
    }

    override fun onRequestUpGradeError(error: String) {
        LogUtil.d("upGrade error:$error")
    }

    /*InfoTrack*/
    override fun onRequestInstallInfoTrackSuccess() {
        LogUtil.d("IntallInfoTrack Success")
    }

    override fun onRequestInstallInfoError(error: String) {
        LogUtil.d("IntallInfoTrack error:$error")
    }


}
