/*
 * Closes the float menu's popup and builds a FloatUserDialog from the layout's activity, server
 * id, role id and SDK uid. A tap counts only when more than duration ms have passed since the last
 * accepted tap on the constructor's view, or when that view is Checkable.
 */
package com.zalbezo.gp.floats.ui

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * Account entry of the float menu: the account centre for the current session.
 */
class FloatAccountClickListener(
    private val view: View,
    private val duration: Long,
    private val floatLayout: FloatLayout
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - view.getLastClickTime() > duration || view is Checkable) {
            view.setLastClickTime(currentTimeMillis)
            floatLayout.dismissPopupWindow()
            FloatUserDialog(floatLayout.activity, floatLayout.mServerId, floatLayout.mRoleId, floatLayout.mSdkUid)
        }
    }
}
