/*
 * Builds a non-cancelable confirmation dialog in the constructor, but it only appears when onShow
 * is called. Its positive choice ends the app by dismissing, finishing the activity and killing
 * the current process. Its negative choice only dismisses it.
 */
package com.zalbezo.gp.permission.ui

import android.app.Activity
import android.app.Dialog
import android.os.Process
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.zalbezo.eyousdklib.R

class ExitGameDialog(activity: Activity) {

    var mActivity: Activity = activity
    var mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)
    lateinit var mPositiveTv: TextView
    lateinit var mNegativeTv: TextView

    /**
     * initUI must run first, because initData attaches listeners to the lateinit views that initUI
     * looks up.
     */
    init {
        initUI()
        initData()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_exit_game)
        mDialog.setCancelable(false)
        mPositiveTv = mDialog.findViewById(R.id.tv_pos)
        mNegativeTv = mDialog.findViewById(R.id.tv_neg)
    }

    fun onShow() {
        mDialog.show()
    }

    fun onDismiss(){
        mDialog.dismiss()
    }

    fun initData() {
        // taps repeated within 800 ms are ignored
        mPositiveTv.setOnClickListener(object : View.OnClickListener {
            // lastClickTime starts at 0, so the first tap always passes. After a tap at 1000 ms, a
            // tap at 1500 ms (gap 500) is dropped and one at 1900 ms (gap 900) is accepted. Each
            // button keeps its own timestamp.
            private var lastClickTime = 0L
            override fun onClick(v: View) {
                val now = System.currentTimeMillis()
                if (now - lastClickTime > 800L) {
                    lastClickTime = now
                    onDismiss()
                    mActivity.finish()
                    Process.killProcess(Process.myPid())
                }
            }
        })
        mNegativeTv.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L
            override fun onClick(v: View) {
                val now = System.currentTimeMillis()
                if (now - lastClickTime > 800L) {
                    lastClickTime = now
                    onDismiss()
                }
            }
        })
    }


}
