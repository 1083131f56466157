/*
 * Shows a full-screen, non-cancelable dialog with a close icon and two entries as soon as it is
 * constructed. initUI inflates the layout, sets immersive system UI flags, binds the three views
 * and shows the dialog. initData makes the back key dismiss it, and initListener attaches the
 * click handlers. Every handler here only dismisses the dialog, and the class reports nothing back
 * to its caller.
 */
package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.singleClick

/**
 * 悬浮窗信息弹窗.
 */
class FloatInfoDialog(activity: Activity) {
    var mActivity: Activity = activity
    var mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)
    lateinit var mCloseIv: ImageView
    lateinit var mBbsRL: RelativeLayout
    lateinit var mAppRL: RelativeLayout

    init {
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        val dialogWindow: Window = mDialog.window!!
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        lp.windowAnimations = R.style.DialogAnimation
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Must come before setContentView, since Android refuses feature requests once content is
        // set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_float_info)
        //（false:点击窗口外部不关闭当前窗口；true:点击窗口外部关闭当前窗口）
        mDialog.setCancelable(false)

        //隐藏状态栏和底部虚拟按键
        val params = mDialog.window!!.attributes
        params.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        mDialog.window!!.attributes = params
        // The sticky immersive flag needs KitKat. Older versions fall back to LOW_PROFILE.
        val flags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        mDialog.window!!.decorView.systemUiVisibility = flags

        // Valid only after setContentView has inflated dialog_float_info.
        mCloseIv = mDialog.findViewById(R.id.iv_close)
        mBbsRL = mDialog.findViewById(R.id.bbs_rl)
        mAppRL = mDialog.findViewById(R.id.app_rl)

        // Showing happens during construction, before any click handler exists.
        mDialog.show()
    }

    fun initData() {
        //点击自身返回键的处理
        mDialog.setOnKeyListener { dialogInterface, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
                // Acts only on the first event of a press (repeatCount 0). Returning false does
                // not consume the key.
                if (event.repeatCount == 0) {
                    mDialog.dismiss()
                }
            }
            false
        }
    }

    fun initListener() {
        // The close icon uses a plain click listener, while both entries go through singleClick.
        // All three end in dismiss.
        mCloseIv.setOnClickListener { mDialog.dismiss() }
        mBbsRL.singleClick {
            mDialog.dismiss()
        }
        mAppRL.singleClick {
            mDialog.dismiss()
        }
    }
}
