/*
 * Debounces taps and reads the username and password fields through the dialog. It records a
 * loginButtonClick event with LaunchMonitor and AdjustMonitor, then hands both values and the
 * dialog to the controller's account login.
 */
package com.zalbezo.gp.login.login.ui

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.adjust.AdjustMonitor
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * Login button of LoginDialog: account and password login with the trimmed field texts.
 */
class LoginSingleClick(
    private val view: TextView,
    private val duration: Long,
    private val dialog: LoginDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - view.getLastClickTime() > duration || view is Checkable) {
            view.setLastClickTime(currentTimeMillis)
            // Both fields are read at tap time, so later edits are sent only with the next tap
            // outside the debounce window. Empty fields are passed on unchecked here.
            val username = dialog.getEdtText(dialog.mUsernameEt).toString()
            val pwd = dialog.getEdtText(dialog.mPwdEt).toString()
            LaunchMonitor.getInstance(dialog.mActivity).track("loginButtonClick")
            AdjustMonitor.getInstance(dialog.mActivity)
                .track(dialog.mActivity.getString(R.string.adjust_loginbuttonclick))
            dialog.mController.getLoginForEyou(dialog.mActivity, username, pwd, dialog)
        }
    }
}
