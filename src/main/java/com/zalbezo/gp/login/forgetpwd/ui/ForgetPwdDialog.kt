/*
 * Builds and immediately shows a full-screen password-recovery dialog that cannot be cancelled and
 * collects a username and an email. A tap on the submit text hands both values to
 * ForgetPwdController, with the dialog itself as the OnRequestForgetPwdListener. The controller
 * then drives the loading view and the success or error toasts through the overridden callbacks.
 * The back key and the back icon both dismiss the dialog and call onNotifyDialogShow on the
 * caller's listener.
 */
package com.zalbezo.gp.login.forgetpwd.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.singleClick
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.login.forgetpwd.callback.OnGetForgetPwdResultListener
import com.zalbezo.gp.login.forgetpwd.callback.OnRequestForgetPwdListener
import com.zalbezo.gp.login.forgetpwd.controller.ForgetPwdController
import com.zalbezo.gp.widget.LoadingView

class ForgetPwdDialog(
    activity: Activity,
    onGetForgetPwdResultListener: OnGetForgetPwdResultListener
) :
    OnRequestForgetPwdListener {

    private lateinit var mActivity: Activity
    private lateinit var mDialog: Dialog
    private lateinit var mUsernameEt: EditText
    private lateinit var mEmailEt: EditText
    private lateinit var mForgetPwdTv: TextView
    private lateinit var mController: ForgetPwdController
    private lateinit var mLoadingView: LoadingView
    private lateinit var mOnGetForgetPwdResultListener: OnGetForgetPwdResultListener
    private lateinit var mBackIv: ImageView

    /**
     * Order matters here: initUI assigns the lateinit views that initListener uses, so swapping
     * them would throw UninitializedPropertyAccessException. The dialog is already visible before
     * the listeners are attached.
     */
    init {
        mActivity = activity
        mDialog = Dialog(mActivity, R.style.CommonDialogStyle)
        mController = ForgetPwdController()
        mLoadingView = LoadingView(mActivity)
        mOnGetForgetPwdResultListener = onGetForgetPwdResultListener
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_forget_pwd)
        // With cancelling disabled, the back key no longer closes the dialog by itself, so the key
        // listener in initData does that instead.
        mDialog.setCancelable(false)
        val lp = mDialog.window!!.attributes
        lp.apply {
            systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        mDialog.window!!.attributes = lp
        // KitKat and later get sticky immersive mode. Older versions use the low-profile flag in
        // its place alongside the hide and layout flags.
        val uiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        else
            View.SYSTEM_UI_FLAG_LOW_PROFILE or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        mDialog.window!!.decorView.systemUiVisibility = uiOptions
        // 初始化界面控件
        mBackIv = mDialog.findViewById(R.id.iv_back)
        mUsernameEt = mDialog.findViewById(R.id.et_username)
        mEmailEt = mDialog.findViewById(R.id.et_email)
        mForgetPwdTv = mDialog.findViewById(R.id.tv_forget_pwd)
        // Because the dialog is shown here, constructing the class is enough to display it.
        mDialog.show()
    }

    fun initData() {
        // Returning false leaves the event unconsumed, so the dialog's default handling still
        // runs. The repeatCount check skips the auto-repeat events sent while the key is held.
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
                mDialog.dismiss()
                mOnGetForgetPwdResultListener.onNotifyDialogShow()
            }
            false
        }
    }

    fun initListener() {
        mBackIv.setOnClickListener {
            mDialog.dismiss()
            mOnGetForgetPwdResultListener.onNotifyDialogShow()
        }
        // The fields are read at click time, so empty inputs reach the controller as empty
        // strings.
        mForgetPwdTv.singleClick {
            mController.getForgetPwd(
                mActivity,
                mUsernameEt.text.toString(),
                mEmailEt.text.toString(),
                this
            )
        }
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    /**
     * On success the dialog stays open and only a toast is shown; closing it is left to the back
     * icon or the back key.
     */
    override fun onForgetPwdSuccess() {
        mActivity.toastShort(mActivity.getString(R.string.email_sent_success_text))
    }

    override fun onForgetPwdError(error: String) {
        mActivity.toastShort(error)
    }
}
