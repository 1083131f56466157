/*
 * Shows a full-screen registration dialog for a username, password and optional email, and sends
 * the submission to RegisterController with itself as the OnRequestRegisterListener callback. The
 * constructor builds and shows the dialog, binds its views, then installs the back-key handler and
 * click listeners. The controller reports back through showLoading, dismissLoading,
 * onRegisterSuccess and onRegisterError. On success, tracking events are sent, the outer listener
 * is notified and the dialog closes. Leaving through the back key or back icon calls
 * onNotifyDialogShow on the outer listener instead.
 */
package com.zalbezo.gp.login.register.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.adjust.AdjustMonitor
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.login.register.callback.OnGetRegisterResultListener
import com.zalbezo.gp.login.register.callback.OnRequestRegisterListener
import com.zalbezo.gp.login.register.controller.RegisterController
import com.zalbezo.gp.privacy.ui.PrivacyDialog
import com.zalbezo.gp.utils.ImageSaveUtil
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.gp.widget.CommonDialog
import com.zalbezo.gp.widget.LoadingView
import java.security.SecureRandom

/**
 * Creating an instance is enough to display it, since initUI calls show; there is no separate show
 * method.
 */
class RegisterDialog(activity: Activity, onGetRegisterResultListener: OnGetRegisterResultListener) : OnRequestRegisterListener {
    var mActivity = activity
    var mDialog: Dialog
    var mLoadingView: LoadingView
    var mController: RegisterController
    /**
     * Receives onRegisterSuccess after a successful registration and onNotifyDialogShow when the
     * user leaves by the back key or the back icon.
     */
    var mOnGetRegisterResultListener = onGetRegisterResultListener

    lateinit var mUsernameEt: EditText
    lateinit var mPwdEt: EditText
    lateinit var mPwdDisplayIv: ImageView
    lateinit var mRegisterTv: TextView
    lateinit var mQuickRegisterTv: TextView
    lateinit var mRegisterLayout: LinearLayout
    lateinit var mEmailEt: EditText
    lateinit var mServiceAgreementTv: TextView
    lateinit var mPrivacyAgreementTv: TextView
    lateinit var mPrivacySelectCb: CheckBox
    lateinit var mBackIv: ImageView

    /**
     * Decides what the next displayPwd call does: false applies password masking, true reveals the
     * text; it flips on every call, so the first tap masks.
     */
    var isCheck = false

    init {
        this.mDialog = Dialog(mActivity, R.style.CommonDialogStyle)
        this.mLoadingView = LoadingView(mActivity)
        this.mController = RegisterController()

        // initUI must run before initListener because it assigns the lateinit views; reversing the
        // order would throw UninitializedPropertyAccessException.
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        //无标题
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Android requires requestWindowFeature before content is set, so this call must stay
        // after it.
        mDialog.setContentView(R.layout.dialog_register)
        // Non-cancelable, so an outside touch does not close the dialog; the back key is handled
        // by the key listener set in initData.
        mDialog.setCancelable(false)

        mDialog.window!!.attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        // Assigning the attributes back to the window applies the changed flags; editing the
        // returned object alone is not applied.
        mDialog.window!!.attributes = mDialog.window!!.attributes
        //底部虚拟键不占用空间，且可接收点击，此状态下，若无操作则虚拟键再次隐藏
        val uiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, sticky immersive mode lets swiped-in system bars hide again by
            // themselves; older versions fall back to low-profile mode.
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        mDialog.window!!.decorView.systemUiVisibility = uiOptions

        mBackIv = mDialog.findViewById(R.id.iv_back)
        mUsernameEt = mDialog.findViewById(R.id.et_username)
        mPwdEt = mDialog.findViewById(R.id.et_pwd)
        mPwdDisplayIv = mDialog.findViewById(R.id.iv_pwd_display)
        mQuickRegisterTv = mDialog.findViewById(R.id.tv_quick_register)
        mRegisterTv = mDialog.findViewById(R.id.tv_register)
        mRegisterLayout = mDialog.findViewById(R.id.layout_register)
        mEmailEt = mDialog.findViewById(R.id.et_email)
        mServiceAgreementTv = mDialog.findViewById(R.id.tv_service_agreement)
        mPrivacyAgreementTv = mDialog.findViewById(R.id.tv_privacy_agreement)
        mPrivacySelectCb = mDialog.findViewById(R.id.cb_privacy_select)

        mDialog.show()
    }

    fun initData() {
        mDialog.setOnKeyListener { dialog, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent != null && keyEvent.repeatCount == 0) {
                mDialog.dismiss()
                mOnGetRegisterResultListener.onNotifyDialogShow()
            }
            // Returning false lets the dialog's default key handling continue, which does nothing
            // more here because the dialog is not cancelable.
            return@setOnKeyListener false
        }
    }

    fun initListener() {
        mBackIv.setOnClickListener {
            mDialog.dismiss()
            mOnGetRegisterResultListener.onNotifyDialogShow()
        }

        mQuickRegisterTv.setOnClickListener {
            /*防止重复点*/
            val clickTime = System.currentTimeMillis()
            val lastTime = mQuickRegisterTv.getLastClickTime()
            val subTime = clickTime - lastTime
            // Debounce: a click less than 800 ms after the last accepted one is dropped. For
            // example, with the last click at 1000, a click at 1500 gives 500 and returns, while a
            // click at 1900 gives 900, is accepted and stored. A view that implements Checkable
            // skips the check. The same pattern guards the agreement links and the register
            // button.
            if (subTime > 800 || mQuickRegisterTv is Checkable) {
                mQuickRegisterTv.setLastClickTime(clickTime)
            } else {
                return@setOnClickListener
            }

            LaunchMonitor.getInstance(mActivity).track("fastClick")
            AdjustMonitor.getInstance(mActivity).track(mActivity.getString(R.string.adjust_fastclick))
            // Each half is (9r+1)*10000 with r in [0,1), truncated to 10000..99999. Two five-digit
            // halves give a ten-digit name; for example, r=0.5 gives 55000.
            val username = ((9 * Math.random() + 1) * 10000).toInt().toString() + ((9 * Math.random() + 1) * 10000).toInt().toString()
            // six-digit password from a cryptographic source
            val password = (SecureRandom().nextInt(900000) + 100000).toString()
            // This only fills the fields; no request is sent until the user taps register.
            mUsernameEt.setText(username)
            mPwdEt.setText(password)

            val dialog = CommonDialog.Builder(mActivity)
                .setTitle(mActivity.getString(R.string.quick_registration_title_text))
                .setMessage(mActivity.getString(R.string.quick_registration_comment_text))
                .setMessageColor(Color.BLACK)
                .setNegativeButton(mActivity.getString(R.string.permission_cancel_text)) { dialog, _ ->
                    dialog.dismiss()
                }
                .setPositiveButton(mActivity.getString(R.string.quick_registration_screenshot_text)) { dialog, _ ->
                    dialog.dismiss()
                    // A null bitmap skips the save and the user gets no message.
                    val bitmap = ImageSaveUtil.getViewBitmap(mRegisterLayout)
                    if (bitmap != null) {
                        // PNG is lossless, so Bitmap.compress ignores the quality value of 70.
                        ImageSaveUtil.saveAlbum(mActivity, bitmap, Bitmap.CompressFormat.PNG, 70, true)
                    }
                }
                .create()
            dialog.show()
        }

        mPwdDisplayIv.setOnClickListener {
            displayPwd(mPwdEt, mPwdDisplayIv, R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd)
        }

        mServiceAgreementTv.setOnClickListener {
            /*防止重复点*/
            val clickTime = System.currentTimeMillis()
            val lastTime = mServiceAgreementTv.getLastClickTime()
            val subTime = clickTime - lastTime
            if (subTime > 800 || mServiceAgreementTv is Checkable) {
                mServiceAgreementTv.setLastClickTime(clickTime)
            } else {
                return@setOnClickListener
            }
            // The string argument selects which agreement the PrivacyDialog is built for, with
            // "service" here and "privacy" below.
            PrivacyDialog(mActivity, "service")
        }
        mPrivacyAgreementTv.setOnClickListener {
            /*防止重复点*/
            val clickTime = System.currentTimeMillis()
            val lastTime = mPrivacyAgreementTv.getLastClickTime()
            val subTime = clickTime - lastTime
            if (subTime > 800 || mPrivacyAgreementTv is Checkable) {
                mPrivacyAgreementTv.setLastClickTime(clickTime)
            } else {
                return@setOnClickListener
            }
            PrivacyDialog(mActivity, "privacy")
        }

        mRegisterTv.setOnClickListener {
            /*防止重复点*/
            val clickTime = System.currentTimeMillis()
            val lastTime = mRegisterTv.getLastClickTime()
            val subTime = clickTime - lastTime
            if (subTime > 800 || mRegisterTv is Checkable) {
                mRegisterTv.setLastClickTime(clickTime)
            } else {
                return@setOnClickListener
            }
            val username = mUsernameEt.text.toString()
            val password = mPwdEt.text.toString()
            val email = mEmailEt.text.toString()
            // Username and password are passed exactly as typed; any validation happens outside
            // this method.
            if (!mPrivacySelectCb.isChecked) {
                //还没勾选用户协议和隐私协议，提示不可注册
                mActivity.toastShort(R.string.privacy_unselect)
            } else if (StringUtils.isNullOrEmpty(email)) {
                // An empty email is sent as an empty string. Both branches use this dialog as the
                // callback.
                mController.getRegisterForEyou(mActivity, username, password, "", this)
            } else {
                mController.getRegisterForEyou(mActivity, username, password, email, this)
            }
        }
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    /**
     * Order is tracking first, then the outer listener, the toast and finally closing the dialog.
     */
    override fun onRegisterSuccess(userId: String) {
        LaunchMonitor.getInstance(mActivity).registrationTrack(
            userId,
            "Zalbezo"
        )
        AdjustMonitor.getInstance(mActivity)
            .track(mActivity.getString(R.string.adjust_registration))
        AdjustMonitor.getInstance(mActivity)
            .track(mActivity.getString(R.string.adjust_sdk_login_completed))
        mOnGetRegisterResultListener.onRegisterSuccess(userId)
        mActivity.toastShort(mActivity.getString(R.string.register_success_text))
        mDialog.dismiss()
    }

    override fun onRegisterError(error: String) {
        // Only a toast is shown on error; the dialog stays open with its input, so the user can
        // edit and retry.
        mActivity.toastShort(error)
    }

    /**
     * @param showIv 可以显示密文的ImageView
     * @param resIdShow 显示密文的图标
     * @param resIdHide 不显示密文的图标
     */
    fun displayPwd(
        editText: EditText,
        showIv: ImageView,
        @DrawableRes resIdShow: Int,
        resIdHide: Int
    ) {
        if (isCheck) {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            showIv.setImageResource(resIdShow)
        } else {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            showIv.setImageResource(resIdHide)
        }
        // Changing the transformation method can move the cursor, so it is put back at the end.
        // Because the trimmed length is used, it never exceeds the real length; with "abc  " the
        // cursor lands at 3, before the trailing spaces.
        val edtText = getEdtText(editText)
        if (edtText != null) {
            editText.setSelection(edtText.length)
        }
        isCheck = !isCheck
    }

    fun getEdtText(editText: EditText?): String? {
        // Trims every character up to and including space from both ends, which removes control
        // characters as well. A null EditText yields null.
        return editText?.text?.toString()?.trim { it <= ' ' }
    }
}
