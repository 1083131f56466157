/*
 * Shows a full-screen, non-cancelable confirmation dialog as soon as it is constructed and reports
 * the user's choice to the OnFloatHideListener supplied by the caller. initUI inflates the layout,
 * applies immersive flags, binds both buttons and shows the dialog. initData handles the back key,
 * and initListener wires the buttons. Each button dismisses first and then notifies the listener.
 * The back key only dismisses, so in that case the listener hears neither onCancel nor onConfirm.
 */
package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.floats.callback.OnFloatHideListener

/**
 * FloatHideDialog.
 */
class FloatHideDialog(activity: Activity, onFloatHideListener: OnFloatHideListener) {

    val mActivity: Activity = activity
    var mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)
    /**
     * Gets exactly one call per button tap and no call from the back key path.
     */
    var mOnFloatHideListener: OnFloatHideListener = onFloatHideListener
    lateinit var mFloatHideCancelTv: TextView
    lateinit var mFloatHideConfirmTv: TextView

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
        // Requested before setContentView, which is the order Android requires for window
        // features.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_float_hide)
        //（false:点击窗口外部不关闭当前窗口；true:点击窗口外部关闭当前窗口）
        mDialog.setCancelable(false)

        //隐藏状态栏和底部虚拟按键
        val params = mDialog.window!!.attributes
        params.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        mDialog.window!!.attributes = params
        // KitKat and later get sticky immersive mode. Earlier versions lack that flag and use
        // LOW_PROFILE instead.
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
        mFloatHideCancelTv = mDialog.findViewById(R.id.tv_hide_cancel)
        mFloatHideConfirmTv = mDialog.findViewById(R.id.tv_hide_confirm)

        // Shown from inside init, so callers receive a dialog that is already on screen.
        mDialog.show()
    }

    fun initData() {
        //点击自身返回键的处理
        mDialog.setOnKeyListener { dialogInterface, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
                // repeatCount 0 limits dismissal to the first event of a press. Returning false
                // lets the event continue to default handling.
                if (event.repeatCount == 0) {
                    mDialog.dismiss()
                }
            }
            false
        }
    }

    fun initListener() {
        // Dismissing before the callback means the dialog is already closed when onCancel or
        // onConfirm runs.
        mFloatHideCancelTv.setOnClickListener {
            mDialog.dismiss()
            mOnFloatHideListener.onCancel()
        }
        mFloatHideConfirmTv.setOnClickListener {
            mDialog.dismiss()
            mOnFloatHideListener.onConfirm()
        }
    }
}
