/*
 * Shows the final delete-account confirmation as soon as it is constructed. Once the user has
 * ticked the agreement box, it sends the delete request through DeleteAccountController. The
 * dialog is itself the controller's listener, so the loading view, the completion notice and the
 * error notice all come from the controller's callbacks. On success the dialog closes and a
 * completion notice appears. On an error it stays open, so confirm can be pressed again.
 */
package com.zalbezo.gp.deleteaccount.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.deleteaccount.callback.OnRequestDeleteAccountListener
import com.zalbezo.gp.deleteaccount.controller.DeleteAccountController
import com.zalbezo.gp.utils.ScreenUtils
import com.zalbezo.gp.widget.CommonDialog
import com.zalbezo.gp.widget.LoadingView

class DeleteAccountAgreementDialog(activity: Activity, sdkUid: String) :
    OnRequestDeleteAccountListener {
    /**
     * 定义dialog
     */
    private var mDialog: Dialog
    private var mActivity: Activity
    private var mSdkUid: String
    private var mController: DeleteAccountController
    private lateinit var mConfirmTv: TextView
    private lateinit var mCancelTv: TextView
    private lateinit var mAgreementCb: CheckBox
    private var mLoadingView: LoadingView

    /**
     * initUI must run before initListener, because initListener reads the lateinit views that
     * initUI looks up.
     */
    init {
        mActivity = activity
        mSdkUid = sdkUid
        mDialog = Dialog(mActivity, R.style.CommonDialogStyle)
        mLoadingView = LoadingView(mActivity)
        mController = DeleteAccountController()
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
        // The no-title feature is requested before setContentView, since Android rejects feature
        // requests once content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // When ScreenUtils.isScreenChange returns true the _lands layout is used, otherwise the
        // _port layout; both must provide tv_confirm, tv_cancel and cb_agreement_select.
        if (ScreenUtils.isScreenChange(mActivity)) {
            mDialog.setContentView(R.layout.dialog_delete_account_agreement_lands)
        } else {
            mDialog.setContentView(R.layout.dialog_delete_account_agreement_port)
        }

        // Back presses and outside touches do not close the dialog, so only the cancel button or a
        // successful deletion dismisses it.
        mDialog.setCancelable(false)
        val attributes = mDialog.window!!.attributes
        attributes.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

        mDialog.window!!.attributes = attributes

        // Immersive sticky is used only from KitKat on; older versions get low-profile instead.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        mDialog.window!!.decorView.systemUiVisibility = flags
        mConfirmTv = mDialog.findViewById<TextView>(R.id.tv_confirm)
        mCancelTv = mDialog.findViewById<TextView>(R.id.tv_cancel)
        mAgreementCb = mDialog.findViewById<CheckBox>(R.id.cb_agreement_select)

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

        // Declared outside the listener so the lambda captures it and it persists across clicks;
        // the first click always passes because it starts at zero.
        var lastClickTime = 0L
        mConfirmTv.setOnClickListener {
            // ignore repeated clicks within 800 ms
            val currentTime = System.currentTimeMillis()
            // Example: clicks at 1000 and 1500 ms give 500 < 800, so the second is dropped and
            // lastClickTime stays 1000; a click at 1900 then passes. Clicks with the box unticked
            // also reset the timer.
            if (currentTime - lastClickTime < 800) {
                return@setOnClickListener
            }
            lastClickTime = currentTime
            if (!mAgreementCb.isChecked) {
                CommonDialog.Builder(mActivity)
                    .setMessage(mActivity.getString(R.string.delete_account_select_notice))
                    .setMessageColor(Color.BLACK)
                    .setPositiveButton(mActivity.getString(R.string.confirm_text)) { dialog, _ ->
                        dialog.dismiss()
                    }.create().show()
                return@setOnClickListener
            }
            // Passes this dialog as the listener, so the callbacks below handle this request.
            mController.getDeleteAccount(mActivity, mSdkUid, this)
        }

        mCancelTv.setOnClickListener {
            mDialog.dismiss()
        }
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    override fun onDeleteAccountSuccess() {
        mDialog.dismiss()
        CommonDialog.Builder(mActivity)
            .setMessage(mActivity.getString(R.string.delete_account_complete_text))
            .setMessageColor(Color.BLACK)
            .setPositiveButton(mActivity.getString(R.string.confirm_text)) { dialog, _ ->
                dialog.dismiss()
            }.create().show()
    }

    override fun onDeleteAccountError(error: String) {
        CommonDialog.Builder(mActivity)
            .setMessage(error)
            .setMessageColor(Color.BLACK)
            .setPositiveButton(mActivity.getString(R.string.confirm_text)) { dialog, _ ->
                dialog.dismiss()
            }.create().show()
    }

}
