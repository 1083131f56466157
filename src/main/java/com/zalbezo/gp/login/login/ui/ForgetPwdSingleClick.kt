package com.zalbezo.gp.login.login.ui

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.adjust.AdjustMonitor
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.login.forgetpwd.callback.OnGetForgetPwdResultListener
import com.zalbezo.gp.login.forgetpwd.ui.ForgetPwdDialog
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * Forgot-password link of LoginDialog. The login dialog stays open beneath ForgetPwdDialog and is
 * shown again when that dialog closes.
 */
class ForgetPwdSingleClick(
    private val view: TextView,
    private val duration: Long,
    private val dialog: LoginDialog
) : View.OnClickListener {

    /**
     * The debounce is keyed by the listener's own view. Checkable views always pass the check.
     */
    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - view.getLastClickTime() > duration || view is Checkable) {
            view.setLastClickTime(currentTimeMillis)
            LaunchMonitor.getInstance(dialog.mActivity).track("forgetPwdClick")
            AdjustMonitor.getInstance(dialog.mActivity)
                .track(dialog.mActivity.getString(R.string.adjust_forgetpwdclick))
            ForgetPwdDialog(dialog.mActivity, object : OnGetForgetPwdResultListener {
                override fun onNotifyDialogShow() = dialog.mDialog.show()
            })
        }
    }
}
