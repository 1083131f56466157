/*
 * Shows a full-screen, non-cancelable dialog as soon as it is constructed, and asks
 * PermissionManager for the given permissions each time its next area is tapped. On success it
 * tracks an AdjustMonitor event, notifies the caller's listener and closes itself. On failure it
 * only forwards onFail and stays open. Pressing back opens an ExitGameDialog that can end the app.
 */
package com.zalbezo.gp.permission.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.adjust.AdjustMonitor
import com.zalbezo.gp.listener.OnPermissionListener
import com.zalbezo.gp.permission.PermissionManager
import com.zalbezo.gp.utils.LogUtil

class StartPermissionDialog(
    activity: Activity,
    onPermissionListener: OnPermissionListener,
    permissions: Array<String>
) {

    var mActivity: Activity = activity
    var mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)
    lateinit var mNextRL: RelativeLayout
    var mOnPermissionListener: OnPermissionListener = onPermissionListener
    val mPermission = permissions
    /**
     * Property initializers run in order before the init block, so the exit dialog is built before
     * this dialog's own UI.
     */
    var mExitGameDialog: ExitGameDialog = ExitGameDialog(mActivity)

    init {
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_permission_start)
        mDialog.setCancelable(false)
        mDialog.window!!.decorView.setPadding(0, 0, 0, 0)
        mDialog.window!!.setGravity(Gravity.CENTER)
        mDialog.window!!.setBackgroundDrawable(null)

        mDialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // These flags hide the status and navigation bars, and IMMERSIVE_STICKY lets them return
        // only briefly after a swipe.
        mDialog.window!!.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // Cutout modes exist only from API 28. The changed params are assigned back so that the
        // window applies them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp: WindowManager.LayoutParams = mDialog.window!!.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            mDialog.window!!.attributes = lp
        }

        mNextRL = mDialog.findViewById(R.id.next_rl)
        // Showing happens during construction, so creating an instance is enough to display the
        // dialog.
        mDialog.show()
    }

    fun initData() {
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && (event?.repeatCount ?: return@setOnKeyListener false) == 0) {
                mExitGameDialog.onShow()
            }
            // The event is left unconsumed, but setCancelable(false) still keeps back from closing
            // this dialog.
            return@setOnKeyListener false
        }
    }

    fun initListener() {
        // taps repeated within 800 ms are ignored
        mNextRL.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L
            override fun onClick(v: View) {
                val now = System.currentTimeMillis()
                // This uses the same 800 ms debounce as ExitGameDialog, and the first tap always
                // passes.
                if (now - lastClickTime > 800L) {
                    lastClickTime = now
                    requestPermission()
                }
            }
        })
    }

    fun requestPermission() {
        PermissionManager.requestPermission(mActivity, mPermission, object : OnPermissionListener {
            override fun onSuccess() {
                AdjustMonitor.getInstance(mActivity).track(mActivity.getString(R.string.sdk_preview))
                mOnPermissionListener.onSuccess()
                mDialog.dismiss()
                LogUtil.d("PermissionDialog Dismiss")
            }

            // The dialog stays open for another tap while PermissionManager shows its own retry or
            // settings dialog.
            override fun onFail() {
                mOnPermissionListener.onFail()
            }
        })
    }


}
