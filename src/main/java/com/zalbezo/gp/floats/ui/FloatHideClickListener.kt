/*
 * Debounces taps the same way as the other float menu entries, closes the popup, then builds a
 * FloatHideDialog whose listener decides the outcome. Cancel does nothing, so the ball stays as it
 * was.
 */
package com.zalbezo.gp.floats.ui

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.floats.FloatManager
import com.zalbezo.gp.floats.callback.OnFloatHideListener
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * Hide entry of the float menu. Confirming in FloatHideDialog removes the ball and keeps it
 * removed ("isFloatRemove" = "1") until the SDK is initialised again.
 */
class FloatHideClickListener(
    private val view: View,
    private val duration: Long,
    private val floatLayout: FloatLayout
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - view.getLastClickTime() > duration || view is Checkable) {
            view.setLastClickTime(currentTimeMillis)
            floatLayout.dismissPopupWindow()
            FloatHideDialog(floatLayout.activity, object : OnFloatHideListener {
                override fun onCancel() {}

                override fun onConfirm() {
                    FloatManager.getInstance(floatLayout.activity).removeView()
                    // The flag is stored as the string "1", not as a boolean, so any reader of
                    // isFloatRemove has to compare against that string.
                    SpUtils.putSpValue(floatLayout.activity, "isFloatRemove", "1")
                }
            })
        }
    }
}
