/*
 * Debounces taps on the button, then records a facebook_login_select event with both LaunchMonitor
 * and AdjustMonitor. It then hands the dialog's activity and the dialog itself to the controller's
 * Facebook login.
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
 * Facebook button of LoginDialog.
 */
class FbLoginSingleClick(
    private val view: TextView,
    private val duration: Long,
    private val dialog: LoginDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - view.getLastClickTime() > duration || view is Checkable) {
            view.setLastClickTime(currentTimeMillis)
            // The events are tracked before the login starts, so each accepted tap is counted even
            // if the login later fails.
            LaunchMonitor.getInstance(dialog.mActivity).track("facebook_login_select")
            AdjustMonitor.getInstance(dialog.mActivity)
                .track(dialog.mActivity.getString(R.string.facebook_login_select))
            dialog.mController.getLoginForFB(dialog.mActivity, dialog)
        }
    }
}
