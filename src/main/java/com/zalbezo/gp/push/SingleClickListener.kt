package com.zalbezo.gp.push

import android.app.Activity
import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * A tap on the lock-screen message page closes it. Taps within the duration of the last accepted
 * one are dropped; Checkable views always pass.
 */
class SingleClickListener(
    private val view: View,
    private val duration: Long,
    private val activity: Activity
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - view.getLastClickTime() > duration || view is Checkable) {
            view.setLastClickTime(currentTimeMillis)
            activity.finish()
        }
    }
}
