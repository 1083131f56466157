/*
 * Shows the second delete-account warning step as soon as it is constructed, then routes the user
 * onward or back. Confirm closes it and opens DeleteAccountAgreementDialog with the same sdkUid.
 * Cancel closes it and calls the supplied listener, so the caller can bring its own dialog back.
 * It keeps no state beyond the dialog, its buttons and the values it forwards.
 */
package com.zalbezo.gp.deleteaccount.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.deleteaccount.callback.OnDeleteAccountConfirmListener

class DeleteAccountNextDialog(
    activity: Activity,
    sdkUid: String,
    onDeleteAccountConfirmListener: OnDeleteAccountConfirmListener
) {
    /**
     * 定义dialog
     */
    private var mDialog: Dialog
    private var mActivity: Activity
    private var mSdkUid: String
    private var mOnDeleteAccountConfirmListener: OnDeleteAccountConfirmListener
    private lateinit var mConfirmTv: TextView
    private lateinit var mCancelTv: TextView

    /**
     * initUI assigns the lateinit buttons and shows the dialog, so it has to come before
     * initListener.
     */
    init {
        mActivity = activity
        mSdkUid = sdkUid
        mDialog = Dialog(mActivity, R.style.CommonDialogStyle)
        mOnDeleteAccountConfirmListener = onDeleteAccountConfirmListener
        initUI()
//初始化数据
        initData()
//初始化监听器
        initListener()
    }

    /**
     * 初始化UI
     */
    private fun initUI() {
        // 动画弹出效果
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        // Requested before setContentView, as Android requires for window features.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_delete_account_next)

        // With cancelling off, the two buttons are the only way out of this step.
        mDialog.setCancelable(false)
        val attributes = mDialog.window!!.attributes
        attributes.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

        mDialog.window!!.attributes = attributes

        // The flag sets match the other delete-account dialogs: sticky immersive from KitKat on,
        // low-profile below it.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        mDialog.window!!.decorView.systemUiVisibility = flags
        mConfirmTv = mDialog.findViewById<TextView>(R.id.tv_confirm)
        mCancelTv = mDialog.findViewById<TextView>(R.id.tv_cancel)

        mDialog.show()
    }

    /**
     * 初始化数据
     */
    private fun initData() {

    }

    /**
     * 初始化监听
     */
    private fun initListener() {
        mConfirmTv.setOnClickListener {
            mDialog.dismiss()
            // The new dialog shows itself from its own constructor, so creating it is enough.
            DeleteAccountAgreementDialog(mActivity, mSdkUid)
        }
        mCancelTv.setOnClickListener {
            mDialog.dismiss()
            // Called after dismiss, which lets the caller reopen the previous step.
            mOnDeleteAccountConfirmListener.onNotifyDialogShow()
        }
    }
}
