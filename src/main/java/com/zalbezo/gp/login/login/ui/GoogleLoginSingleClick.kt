/*
 * Debounces taps on the button and passes the dialog's activity and the dialog to the controller's
 * Google login. Unlike the Facebook button, it records no tracking event. A tap within duration ms
 * of the last accepted one does nothing.
 */
package com.zalbezo.gp.login.login.ui

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * Google button of LoginDialog.
 */
class GoogleLoginSingleClick(
    private val view: TextView,
    private val duration: Long,
    private val dialog: LoginDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - view.getLastClickTime() > duration || view is Checkable) {
            view.setLastClickTime(currentTimeMillis)
            dialog.mController.getLoginForGoogle(dialog.mActivity, dialog)
        }
    }
}
