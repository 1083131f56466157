/*
 * Requests a set of runtime permissions through XXPermissions and reduces the result to one
 * success or fail call on the caller's listener. A full grant reports success. A partial grant or
 * an ordinary denial reports failure, then shows a dialog whose single button calls
 * requestPermission again, so the request repeats until everything is granted. A permanent denial
 * reports failure and offers either ending the process or opening the system permission settings
 * page. Each retry can fail again, so a listener may get several onFail calls before one
 * onSuccess.
 */
package com.zalbezo.gp.permission

import android.app.Activity
import android.graphics.Color
import android.os.Process
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.listener.OnPermissionListener
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.widget.CommonDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

object PermissionManager {

    fun requestPermission(
        activity: Activity,
        permissionArray: Array<String>,
        onPermissionListener: OnPermissionListener
    ) {
        XXPermissions.with(activity)
            .permission(arrayOf(permissionArray))
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // all is false when only some of the requested permissions were granted, and
                    // that case is handled as a failure.
                    if (all) {
                        LogUtil.d("获取权限成功")
                        onPermissionListener.onSuccess()
                    } else {
                        // Failure is reported before the retry dialog appears, so the caller hears
                        // of it even if the user never taps retry.
                        onPermissionListener.onFail()
                        LogUtil.d("获取部分权限成功，但部分权限未正常授予")
                        showFailDialog(
                            activity,
                            permissionArray,
                            activity.getString(R.string.permission_message_permission_rationale_text),
                            activity.getString(R.string.permission_resume_text),
                            onPermissionListener
                        )
                    }
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    // Once the system will no longer show its own prompt, a retry would not reach
                    // the user, so the settings page is offered instead.
                    if (doNotAskAgain) {
                        onPermissionListener.onFail()
                        LogUtil.d("被永久拒绝授权，请手动授予权限")
                        //如果是被永久拒绝就跳转到应用权限系统设置页面
                        showDeniedDialog(
                            activity,
                            activity.getString(R.string.permission_message_permission_failed_text),
                            activity.getString(R.string.permission_cancel_text),
                            activity.getString(R.string.permission_setting_text),
                            permissionArray
                        )
                    } else {
                        onPermissionListener.onFail()
                        LogUtil.d("获取权限失败")
                        showFailDialog(
                            activity,
                            permissionArray,
                            activity.getString(R.string.permission_message_permission_rationale_text),
                            activity.getString(R.string.permission_resume_text),
                            onPermissionListener
                        )
                    }
                }
            })
    }

    fun showDeniedDialog(
        activity: Activity,
        deniedMessage: String,
        negativeMessage: String,
        settingMessage: String,
        permissionArray: Array<String>
    ) {
        CommonDialog.Builder(activity)
            .setMessage(deniedMessage)
            .setMessageColor(Color.BLACK)
            .setNegativeButton(negativeMessage) { dialog, button ->
                dialog.dismiss()
                // The activity is finished before the process is killed. This click handler
                // already runs on the UI thread, so runOnUiThread runs the kill at once.
                activity.finish()
                activity.runOnUiThread {
                    Process.killProcess(Process.myPid())
                }
            }
            .setPositiveButton(settingMessage) { dialog, button ->
                dialog.dismiss()
                // Nothing in this class requests again or calls the listener when the user comes
                // back from this page.
                XXPermissions.startPermissionActivity(activity, arrayOf(permissionArray))
            }
            .create()
            .show()
    }

    fun showFailDialog(
        activity: Activity,
        permissionArray: Array<String>,
        deniedMessage: String,
        negativeMessage: String,
        onPermissionListener: OnPermissionListener
    ) {
        CommonDialog.Builder(activity)
            .setMessage(deniedMessage)
            .setMessageColor(Color.BLACK)
            .setNegativeButton(negativeMessage) { dialog, button ->
                dialog.dismiss()
                // The dialog's only button, labelled by the argument named negativeMessage,
                // restarts the whole request with the same listener, which forms the retry loop.
                requestPermission(activity, permissionArray, onPermissionListener)
            }
            .create()
            .show()
    }

}
