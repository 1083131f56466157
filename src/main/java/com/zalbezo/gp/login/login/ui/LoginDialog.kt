/*
 * Shows a full-screen, non-cancelable login dialog and routes each sign-in path (stored account
 * and password, Facebook, Google, tourist) through LoginController, which reports back through the
 * three listener interfaces this class implements. The init block fixes the call order: views are
 * bound first, saved credentials are restored, listeners are attached, the local currency is
 * requested, and finally an automatic login may start. Shared preferences keyed by strings such as
 * "username", "password", "re_pwd", "auto_login", "loginType" and "isChangeAccount" carry state
 * between launches. On success the dialog records the login type, dismisses itself and notifies
 * the caller's OnLoginListener; on error it shows a message and leaves the dialog open.
 */
package com.zalbezo.gp.login.login.ui

import android.app.Activity
import android.app.Dialog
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
import android.widget.TextView

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.adjust.AdjustMonitor
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.countdown.ui.CountDownDialog
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.facebook.OnFacebookUserInfoListener
import com.zalbezo.gp.floats.FloatManager
import com.zalbezo.gp.listener.OnLoginListener
import com.zalbezo.gp.login.login.callback.OnRequestLocalCurrencyListener
import com.zalbezo.gp.login.login.callback.OnRequestLoginListener
import com.zalbezo.gp.login.login.callback.OnRequestUserLoginTrackListener
import com.zalbezo.gp.login.login.controller.LoginController
import com.zalbezo.gp.payback.EyouPayBack
import com.zalbezo.gp.permission.ui.ExitGameDialog
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.gp.widget.CommonDialog
import com.zalbezo.gp.widget.LoadingView
import com.zalbezo.gp.widget.MaterialDialog

import org.json.JSONObject

/**
 * Acts as the callback target for every controller request, so loading, success and error events
 * from any login type land in the same override methods.
 */
class LoginDialog(activity: Activity, onLoginListener: OnLoginListener) : OnRequestLoginListener, OnRequestLocalCurrencyListener,
    OnRequestUserLoginTrackListener {
    var mActivity: Activity = activity
    /**
     * Created eagerly with the dialog style so initUI can configure its window before any view
     * lookup.
     */
    var mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)
    lateinit var mLoginTv: TextView
    lateinit var mRegisterTv: TextView
    lateinit var mTouristLoginTv: TextView
    lateinit var mForgetPwdTv: TextView
    lateinit var mFBLoginTv: TextView
    lateinit var mPwdDisplayIv: ImageView
    lateinit var mGoogleLoginTv: TextView
    var mOnLoginListener: OnLoginListener = onLoginListener
    var mUpdateDialog: MaterialDialog = MaterialDialog(activity)
    var mExitGameDialog: ExitGameDialog = ExitGameDialog(mActivity)
    var mController: LoginController = LoginController()
    var mLoadingView: LoadingView = LoadingView(mActivity)
    lateinit var mUsernameEt: EditText
    lateinit var mPwdEt: EditText
    lateinit var mRemPwdCb: CheckBox
    /**
     * String values written to and compared against preferences for both checkboxes; "1" means
     * checked and "0" means unchecked.
     */
    var mChecked: String = "1"
    var mUnChecked: String = "0"
    lateinit var mAutoLoginCb: CheckBox
    /**
     * Password visibility toggle state read and flipped by displayPwd; false means the next call
     * hides the password.
     */
    var isCheck: Boolean = false

    /**
     * initUI must run first because it binds every lateinit view that the later steps read.
     * initListener runs before initAutoLogin, so the auto-login checkbox change made there fires
     * its listener and writes back the value just read from preferences.
     */
    init {
        initUI()
        initData()
        initAccount()
        initListener()
        initLocalCurrency()
        initAutoLogin()
    }

    fun initUI() {
        // The window is non-null right after construction, which the repeated !! relies on here
        // and below.
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_login)
        mDialog.setCancelable(false)
        val attributes = mDialog.window!!.attributes
        // Requests hidden navigation and fullscreen on the window attributes; the decor view flags
        // below are set separately.
        attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE
        mDialog.window!!.attributes = attributes
        // IMMERSIVE_STICKY needs API 19 (KITKAT), so older devices fall back to LOW_PROFILE with
        // the same layout flags.
        val decorViewFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        mDialog.window!!.decorView.systemUiVisibility = decorViewFlags
        mLoginTv = mDialog.findViewById(R.id.tv_login)
        mRegisterTv = mDialog.findViewById(R.id.tv_reg)
        mTouristLoginTv = mDialog.findViewById(R.id.tv_tourist_login)
        mForgetPwdTv = mDialog.findViewById(R.id.tv_forget_pwd)
        mUsernameEt = mDialog.findViewById(R.id.et_username)
        mPwdEt = mDialog.findViewById(R.id.et_pwd)
        mRemPwdCb = mDialog.findViewById(R.id.cb_re_pwd)
        mAutoLoginCb = mDialog.findViewById(R.id.cb_auto_login)
        mFBLoginTv = mDialog.findViewById(R.id.tv_fb_login)
        mPwdDisplayIv = mDialog.findViewById(R.id.iv_pwd_display)
        mGoogleLoginTv = mDialog.findViewById(R.id.tv_google_login)

        // The tourist and Google buttons appear only when their preference flag is exactly "1";
        // the default "0" hides them.
        if (SpUtils.getSpValue(mActivity, "isLoginBtn", "0") == "1") {
            mTouristLoginTv.visible()
        } else {
            mTouristLoginTv.gone()
        }

        if (SpUtils.getSpValue(mActivity, "googleloginflag", "0") == "1") {
            mGoogleLoginTv.visible()
        } else {
            mGoogleLoginTv.gone()
        }
        mDialog.show()
    }

    fun initData() {
        // Fires the "dialog shown" analytics events once per construction, before any login
        // attempt.
        LaunchMonitor.getInstance(mActivity).track("sdk_show_completed")
        AdjustMonitor.getInstance(mActivity).track(mActivity.getString(R.string.adjust_sdk_show_completed))
        if (!mActivity.isFinishing) {
            val isFloatRemove = SpUtils.getSpValue(mActivity, "isFloatRemove", "0")
            // The floating view is rebuilt only when it has not been marked removed
            // ("isFloatRemove" is "0") and showing is enabled ("isShowFloat" is "1").
            if (isFloatRemove == "0" && SpUtils.getSpValue(mActivity, "isShowFloat", "0") == "1") {
                FloatManager.getInstance(mActivity).removeView()
                FloatManager.getInstance(mActivity).createView()
            }
        }
        // Back presses open the exit-game dialog instead of closing this one. A repeatCount of 0
        // restricts this to the first event of a press, so a held key does not open it repeatedly.
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
                if (!mActivity.isFinishing) {
                    mExitGameDialog.onShow()
                }
            }
            // Returning false leaves the event unconsumed, but setCancelable(false) keeps the back
            // key from dismissing the dialog.
            return@setOnKeyListener false
        }
    }

    /**
     * The username is always prefilled. The password is decrypted and prefilled only when "re_pwd"
     * equals "1", and a missing "re_pwd" defaults to checked. The checkbox listener is not yet
     * attached, so setting isChecked here writes nothing back.
     */
    fun initAccount() {
        val username = SpUtils.getSpValue(mActivity, "username", "")
        mUsernameEt.setText(username)
        val isSaveAccount = SpUtils.getSpValue(mActivity, "re_pwd", mChecked)
        val password = SpUtils.getSpValue(mActivity, "password", "")
        if (isSaveAccount == mChecked) {
            mRemPwdCb.isChecked = true
            mPwdEt.setText(AESEncode().decrypt(password))
        } else {
            mRemPwdCb.isChecked = false
            mPwdEt.setText("")
        }
    }

    fun initLocalCurrency() {
        mController.getLocalCurrency(mActivity, this)
    }

    /**
     * Starts a login without user input only when the last session did not switch accounts
     * ("isChangeAccount" is "0") and auto-login is saved as "1". Otherwise it only restores the
     * checkbox.
     */
    fun initAutoLogin() {
        val isChangeAccount = SpUtils.getSpValue(mActivity, "isChangeAccount", "0")
        val isAutoLogin = SpUtils.getSpValue(mActivity, "auto_login", mUnChecked)
        LogUtil.d("initAutoLogin,isChangeAccount:$isChangeAccount")
        LogUtil.d("initAutoLogin,isAutoLogin:$isAutoLogin")
        if (isChangeAccount == "0") {
            if (isAutoLogin == mChecked) {
                mAutoLoginCb.isChecked = true
                // A missing login type defaults to the account-and-password path. A stored type
                // matching none of the four branches starts no request.
                val loginType = SpUtils.getSpValue(mActivity, "loginType", "eyouLogin")
                LogUtil.d("initAutoLogin,LoginType:$loginType")
                when (loginType) {
                    "eyouLogin" -> {
                        val username = SpUtils.getSpValue(mActivity, "username", "")
                        val password = SpUtils.getSpValue(mActivity, "password", "")
                        // The stored password is kept encrypted, so it is decrypted before being
                        // passed to the controller.
                        val pwd = AESEncode().decrypt(password)
                        mController.getLoginForEyou(mActivity, username, pwd, this)
                    }
                    "fbLogin" -> {
                        mController.getLoginForFB(mActivity, this)
                    }
                    "googleLogin" -> {
                        mController.getLoginForGoogle(mActivity, this)
                    }
                    "TouristLogin" -> {
                        mController.getLoginForTourist(mActivity, this)
                    }
                }
            } else {
                mAutoLoginCb.isChecked = false
            }
        } else {
            if (isAutoLogin == mChecked) {
                mAutoLoginCb.isChecked = true
            } else {
                mAutoLoginCb.isChecked = false
            }
        }
    }

    fun initListener() {
        // Each checkbox persists its new state immediately, so the choice survives even if the
        // login later fails.
        mRemPwdCb.setOnCheckedChangeListener { _, _ ->
            if (mRemPwdCb.isChecked) {
                SpUtils.putSpValue(mActivity, "re_pwd", mChecked)
            } else {
                SpUtils.putSpValue(mActivity, "re_pwd", mUnChecked)
            }
        }
        mAutoLoginCb.setOnCheckedChangeListener { _, _ ->
            if (mAutoLoginCb.isChecked) {
                SpUtils.putSpValue(mActivity, "auto_login", mChecked)
            } else {
                SpUtils.putSpValue(mActivity, "auto_login", mUnChecked)
            }
        }
        // Each button listener gets the view, an 800 ms interval and this dialog, which it can use
        // to call back into the controller or displayPwd.
        mForgetPwdTv.setOnClickListener(
            ForgetPwdSingleClick(
                mForgetPwdTv, 800, this
            )
        )
        mLoginTv.setOnClickListener(
            LoginSingleClick(
                mLoginTv, 800, this
            )
        )
        mRegisterTv.setOnClickListener(
            RegisterSingleClick(
                mRegisterTv, 800, this
            )
        )
        mFBLoginTv.setOnClickListener(
            FbLoginSingleClick(
                mFBLoginTv,
                800, this
            )
        )
        mGoogleLoginTv.setOnClickListener(
            GoogleLoginSingleClick(
                mGoogleLoginTv,
                800,
                this
            )
        )
        mTouristLoginTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val currentClickTime = System.currentTimeMillis()
                // A click counts only when more than 800 ms have passed since the last accepted
                // one. For example, with a last click at 1000, a click at 1500 (500 ms later) is
                // ignored and one at 2000 (1000 ms later) is accepted.
                val intervalPassed = currentClickTime - mTouristLoginTv.getLastClickTime() > 800
                if (intervalPassed || mTouristLoginTv is Checkable) {
                    // The accepted click time is stored on the view itself, so the throttle state
                    // is kept per view.
                    mTouristLoginTv.setLastClickTime(currentClickTime)
                    LaunchMonitor.getInstance(mActivity)
                        .track("tourLoginClick")
                    AdjustMonitor.getInstance(mActivity)
                        .track(mActivity.getString(R.string.adjust_tourloginclick))
                    mController.getLoginForTourist(mActivity, this@LoginDialog)
                }
            }
        })
        mPwdDisplayIv.setOnClickListener(
            PwdDisplaySingleClick(
                mPwdDisplayIv,
                800,
                this
            )
        )
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    /**
     * Records the user id and login type for the next launch and resets "isChangeAccount" to "0",
     * which re-enables auto-login in initAutoLogin. The dialog is dismissed before the caller is
     * notified; the countdown dialog and payback object follow.
     */
    override fun onLoginSuccess(loginType: String, userId: String) {
        LaunchMonitor.getInstance(mActivity).loginTrack(userId, loginType)
        mController.getUserLoginTrack(mActivity, userId, this)
        AdjustMonitor.getInstance(mActivity).track(mActivity.getString(R.string.adjust_sdk_login_completed))
        AdjustMonitor.getInstance(mActivity).track(mActivity.getString(R.string.adjust_af_login))
        SpUtils.putSpValue(mActivity, "userId", userId)
        SpUtils.putSpValue(mActivity, "loginType", loginType)
        SpUtils.putSpValue(mActivity, "isChangeAccount", "0")
        mActivity.toastShort(
            mActivity.getString(R.string.login_success_text)
        )
        if (loginType == "fbLogin") {
            FacebookManager.getUserInfo(object : OnFacebookUserInfoListener {
                override fun onSuccess(user: JSONObject) {
                    LogUtil.d("fbUserInfo:$user")
                    // The Facebook profile is uploaded unless "isFBInfo" has been stored as false,
                    // because the default here is true.
                    val isFBInfo = SpUtils.getSpValue(mActivity, "isFBInfo", true)
                    LogUtil.d("isFBInfo:$isFBInfo")
                    if(isFBInfo) {
                        LogUtil.d("上传FB用户信息")
                        mController.uploadFBUserInfo(mActivity, user)
                    }else {
                        LogUtil.d("不需要上传FB用户信息")
                    }
                }

            })
        }
        mDialog.dismiss()
        mOnLoginListener.onLoginSuccessful(userId)
        openCountDownDialog()
        EyouPayBack(mActivity, "0", "0", userId)
    }

    /**
     * The error is shown in a modal with a single confirm button and forwarded to the caller, and
     * the login dialog stays open so the user can retry.
     */
    override fun onLoginError(error: String) {
        val builder = CommonDialog.Builder(mActivity)
            .setMessage(error)
            .setMessageColor(Color.BLACK)
        builder.setPositiveButton(
            mActivity.getString(R.string.confirm_text)
        ) { dialog, _ ->
            dialog.dismiss()
        }.create().show()
        mOnLoginListener.onLoginFailed(error)
    }

    /**
     * The local currency result is only logged; login does not depend on it.
     */
    override fun onGetLocalCurrencySuccess() {
        LogUtil.d("GetLocalCurrency Success")
    }

    override fun onGetLocalCurrencyError(error: String) {
        LogUtil.d("GetLocalCurrency Error:$error")
    }

    /**
     * Toggles between plain and masked password text. Because isCheck starts false, the first call
     * masks the password and shows the hidePwd icon, then sets isCheck to true so the next call
     * reveals it.
     */
    fun displayPwd(
        editText: EditText,
        imageView: ImageView,
        lookPwd: Int,
        hidePwd: Int
    ) {
        if (isCheck) {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            imageView.setImageResource(lookPwd)//OPEN_EYES_ICON
        } else {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            imageView.setImageResource(hidePwd)//CLOSE_EYES_ICON
        }
        isCheck = !isCheck
        // Moves the cursor to the end of the trimmed text, so changing the transformation does not
        // leave the caret at the start.
        getEdtText(editText)?.let { editText.setSelection(it.length) }
    }

    /**
     * Returns null when the field or its text is null. Otherwise it strips leading and trailing
     * characters at or below the space character, control characters included.
     */
    fun getEdtText(editText: EditText?): String? = editText?.text?.toString()?.trim { it <= ' ' }

    /**
     * The countdown dialog is constructed only when "isCountDown" is "1"; the default "0" skips
     * it.
     */
    fun openCountDownDialog() {
        val isCountDown = SpUtils.getSpValue(mActivity, "isCountDown", "0")
        LogUtil.d("isCountDown:$isCountDown")
        if (isCountDown == "1") {
            CountDownDialog(mActivity)
        }

    }

    /**
     * The per-user login tracking request started in onLoginSuccess only logs its outcome and does
     * not affect the login flow.
     */
    override fun onRequestUserLoginTrackSuccess() {
        LogUtil.d("userLoginTrack Success")
    }

    override fun onRequestUserLoginTrackError(error: String) {
        LogUtil.d("userLoginTrack error:$error")
    }
}
