package com.zalbezo.gp.login.login.ui

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.adjust.AdjustMonitor
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.login.register.callback.OnGetRegisterResultListener
import com.zalbezo.gp.login.register.ui.RegisterDialog
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * Register link of LoginDialog. The login dialog is cancelled while RegisterDialog is open; a
 * registration's uid goes to the game's login listener, and going back shows the login dialog again.
 */
class RegisterSingleClick(
    private val view: TextView,
    private val duration: Long,
    private val dialog: LoginDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - view.getLastClickTime() > duration || view is Checkable) {
            view.setLastClickTime(currentTimeMillis)
            LaunchMonitor.getInstance(dialog.mActivity).track("registerClick")
            dialog.mDialog.cancel()
            AdjustMonitor.getInstance(dialog.mActivity)
                .track(dialog.mActivity.getString(R.string.adjust_registeredclick))
            RegisterDialog(dialog.mActivity, object : OnGetRegisterResultListener {
                override fun onRegisterSuccess(userId: String) = dialog.mOnLoginListener.onLoginSuccessful(userId)
                override fun onNotifyDialogShow() = dialog.mDialog.show()
            })
        }
    }
}
