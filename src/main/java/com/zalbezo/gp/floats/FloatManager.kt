/*
 * Forwards show, remove and refresh requests to the FloatLayout instance for the same activity,
 * with a SingletonHolder companion built from the constructor. isDisplay guards the createView and
 * removeView calls, so repeated createView calls do not show the float twice and removeView does
 * nothing unless a float was shown.
 */
package com.zalbezo.gp.floats

import android.app.Activity
import com.zalbezo.gp.floats.ui.FloatLayout
import com.zalbezo.gp.utils.SingletonHolder

class FloatManager(val activity: Activity) {
    companion object : SingletonHolder<FloatManager, Activity>(::FloatManager)

    var isDisplay = false

    /**
     * Not guarded by isDisplay, so it forwards even when no float is shown.
     */
    fun upUIView(){
        FloatLayout.getInstance(activity).smsUpUIView()
    }

    fun createView(serverId: String, roleId: String, sdkUid: String) {
        if (isDisplay) {
            return
        }
        FloatLayout.getInstance(activity).showView(serverId, roleId, sdkUid)
        isDisplay = true
    }

    fun createView() {
        if (isDisplay) {
            return
        }
        FloatLayout.getInstance(activity).showView()
        isDisplay = true
    }

    fun removeView() {
        if(!isDisplay) {
            return
        }
        FloatLayout.getInstance(activity).removeView()
        isDisplay = false
    }
}
