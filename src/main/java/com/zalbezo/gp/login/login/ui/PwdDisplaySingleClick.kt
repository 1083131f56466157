package com.zalbezo.gp.login.login.ui

import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * Eye icon of LoginDialog. The look and hide icons follow displayPwd's toggle state, not the
 * field's current masking.
 */
class PwdDisplaySingleClick(
    private val view: ImageView,
    private val duration: Long,
    private val dialog: LoginDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - view.getLastClickTime() > duration || view is Checkable) {
            view.setLastClickTime(currentTimeMillis)
            dialog.displayPwd(dialog.mPwdEt, dialog.mPwdDisplayIv, R.mipmap.look, R.mipmap.hide)
        }
    }
}
