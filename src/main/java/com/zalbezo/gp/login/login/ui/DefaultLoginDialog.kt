/*
 * Builds and shows the account login dialog, fills it from values saved in shared preferences, and
 * routes every login path through LoginController, with this dialog passed as the result listener.
 * The constructor runs a fixed chain: build and show the window, record tracking and the float
 * view, pre-fill the account, attach listeners, request the local currency, then try auto login.
 * State lives in string flags saved under keys such as "re_pwd", "auto_default_login", "loginType"
 * and "is_first_show_login_dialog", written by the checkboxes and by onLoginSuccess and read back
 * on the next start. Each button goes through a small listener class that ignores taps closer
 * together than 800 ms.
 */
package com.zalbezo.gp.login.login.ui

import android.annotation.SuppressLint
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
import android.widget.CheckBox
import android.widget.Checkable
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
import com.zalbezo.gp.login.forgetpwd.callback.OnGetForgetPwdResultListener
import com.zalbezo.gp.login.forgetpwd.ui.ForgetPwdDialog
import com.zalbezo.gp.login.login.callback.OnRequestLocalCurrencyListener
import com.zalbezo.gp.login.login.callback.OnRequestLoginListener
import com.zalbezo.gp.login.login.callback.OnRequestUserLoginTrackListener
import com.zalbezo.gp.login.login.controller.LoginController
import com.zalbezo.gp.login.register.callback.OnGetRegisterResultListener
import com.zalbezo.gp.login.register.ui.RegisterDialog
import com.zalbezo.gp.payback.EyouPayBack
import com.zalbezo.gp.permission.ui.ExitGameDialog
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.gp.widget.CommonDialog
import com.zalbezo.gp.widget.LoadingView

import org.json.JSONObject

/**
 * Owns the login Dialog and its views, and receives the controller's results for login, local
 * currency and login tracking. Creating an instance shows the dialog at once; there is no separate
 * show call.
 */
class DefaultLoginDialog(activity: Activity, onLoginListener: OnLoginListener) : OnRequestLoginListener,
    OnRequestLocalCurrencyListener, OnRequestUserLoginTrackListener {
    lateinit var mActivity: Activity
    lateinit var mDialog: Dialog
    lateinit var mRegisterTv: TextView
    lateinit var mForgetPwdTv: TextView
    lateinit var mLoginTv: TextView
    lateinit var mTouristLoginTv: TextView
    lateinit var mFBLoginTv: TextView
    lateinit var mUsernameEt: EditText
    lateinit var mPwdEt: EditText
    lateinit var mAutoLoginCb: CheckBox
    lateinit var mRemPwdCb: CheckBox
    lateinit var mPwdDisplayIv: ImageView
    /**
     * Password-visibility toggle state read and flipped by displayPwd; it starts false, so the
     * first tap masks the password.
     */
    var isCheck = false
    /**
     * Saved-flag value for "on"; all checkbox flags are stored as the strings "1" and "0", not
     * booleans.
     */
    lateinit var mChecked: String
    lateinit var mUnChecked: String
    lateinit var mOnLoginListener: OnLoginListener
    lateinit var mExitGameDialog: ExitGameDialog
    lateinit var mController: LoginController
    lateinit var mLoadingView: LoadingView
    lateinit var mGoogleLoginTv: TextView

    /**
     * The order matters: initUI must bind the views before initAccount and initAutoLogin write to
     * them. initListener runs before initAutoLogin, so the auto-login checkbox set there may fire
     * its listener, which writes back the value just read. Any stored value other than "1" is
     * saved again as "0".
     */
    init {
        this.mActivity = activity
        this.mDialog = Dialog(activity, R.style.CommonDialogStyle)
        this.mOnLoginListener = onLoginListener
        this.mExitGameDialog = ExitGameDialog(activity)
        this.mController = LoginController()
        this.mLoadingView = LoadingView(activity)
        this.mChecked = "1"
        this.mUnChecked = "0"
        initUI()
        initData()
        initAccount()
        initListener()
        initLocalCurrency()
        initAutoLogin()
    }

    @SuppressLint("InflateParams", "UseCompatLoadingForDrawables", "CutPasteId")
    fun initUI() {
        // Window options are applied before setContentView; requestWindowFeature in particular
        // must come before the content is set, or Android throws.
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_default_login)
        // Not cancelable, so back and outside taps never close the dialog; leaving it only goes
        // through the back-key handler set in initData.
        mDialog.setCancelable(false)

        val attr = mDialog.window!!.attributes
        attr.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        mDialog.window!!.attributes = attr
        // Full-screen immersive flags on the decor view hide the status and navigation bars while
        // the dialog shows.
        var uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN

        // Sticky immersive mode needs API 19; older devices only get the dimmed low-profile bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption = uiOption or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            uiOption = uiOption or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        mDialog.window!!.decorView.systemUiVisibility = uiOption
        mLoginTv = mDialog.findViewById(R.id.tv_login)
        mRegisterTv = mDialog.findViewById(R.id.tv_reg)
        mTouristLoginTv = mDialog.findViewById(R.id.tv_tourist_login)
        mForgetPwdTv = mDialog.findViewById(R.id.tv_forget_pwd)
        mUsernameEt = mDialog.findViewById(R.id.et_username)
        mPwdEt = mDialog.findViewById(R.id.et_pwd)
        mRemPwdCb = mDialog.findViewById(R.id.cb_re_pwd)
        mAutoLoginCb = mDialog.findViewById(R.id.cb_auto_login)
        mFBLoginTv = mDialog.findViewById(R.id.tv_fb_login)
        mPwdDisplayIv= mDialog.findViewById(R.id.iv_pwd_display)
        mGoogleLoginTv = mDialog.findViewById(R.id.tv_google_login)
        /**
         * 是否显示游客登录
         */
        val isLoginBtn = SpUtils.getSpValue(mActivity,
            "isLoginBtn",
            "0")=="1"
        // The guest login button shows only when the saved "isLoginBtn" flag is "1"; when it is
        // missing it defaults to "0" and stays hidden.
        if (isLoginBtn){
            mTouristLoginTv.visible()
        }else{
            mTouristLoginTv.gone()
        }
        val googleLoginFlag = SpUtils.getSpValue(mActivity, "googleloginflag", "0")
        // Same rule for the Google button under "googleloginflag": only "1" shows it.
        if (googleLoginFlag == "1") {
            mGoogleLoginTv.visible()
        } else {
            mGoogleLoginTv.gone()
        }
        // The dialog is shown here, inside construction, before listeners are attached or auto
        // login is tried.
        mDialog.show()
    }

    fun initData() {
        LaunchMonitor.getInstance(mActivity).track("sdk_show_completed")
        AdjustMonitor.getInstance(mActivity).track(mActivity.getString(R.string.adjust_sdk_show_completed))
        // The float view is rebuilt only when the activity is still alive, "isFloatRemove" is "0"
        // and "isShowFloat" is "1"; removing first keeps an earlier view from staying beside the
        // new one.
        if (!mActivity.isFinishing) {
            if (SpUtils.getSpValue(mActivity,"isFloatRemove","0")=="0") {
                if (SpUtils.getSpValue(mActivity, "isShowFloat", "0") == "1") {
                    FloatManager.getInstance(mActivity).removeView()
                    FloatManager.getInstance(mActivity).createView()
                }
            }
        }
        // Back only opens the exit-game dialog; returning false leaves the event unconsumed, and
        // because the dialog is not cancelable, it stays up.
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event != null) {
                    // A back key held down repeats with repeatCount above zero, so only the first
                    // event opens the exit dialog.
                    if (event.repeatCount == 0 && !mActivity.isFinishing) {
                        mExitGameDialog.onShow()
                    }
                }
            }
            return@setOnKeyListener false
        }
    }

    @SuppressLint("HardwareIds")
    fun initAccount() {
        val androidId = DeviceUtils.getAndroidId(mActivity)
        val settingsId = DeviceUtils.getSettingId(mActivity)
        // The default username is the Android ID. If that is empty or equals the fixed string
        // compared here, the settings id is used instead, and a saved "username" overrides both.
        val username = if (!StringUtils.isNullOrEmpty(androidId) && androidId != "00000000-0000-0000-0000-000000000000") {
            SpUtils.getSpValue(mActivity, "username", androidId)
        } else {
            SpUtils.getSpValue(mActivity, "username", settingsId)
        }
        mUsernameEt.setText(username)
        // The saved password is stored encrypted; when none is saved, the default is the encrypted
        // form of a fixed string, so the decrypt below always gets an encrypted input.
        val pwd = SpUtils.getSpValue(
            mActivity, "password", AESEncode().encrypt("DEFAULT_PASSWORD")
        )
        val rememberPwd = SpUtils.getSpValue(
            mActivity, "re_pwd", mChecked
        )
        // "Remember password" defaults to on, so the first time the dialog opens the password
        // field is filled; when it is off the field is cleared.
        if (rememberPwd == mChecked) {
            mRemPwdCb.isChecked = true
            mPwdEt.setText(AESEncode().decrypt(pwd))
        } else {
            mRemPwdCb.isChecked = false
            mPwdEt.setText("")
        }
    }

    fun initLocalCurrency() {
        mController.getLocalCurrency(mActivity, this)
    }

    /**
     * Auto login is attempted only when all three hold: "isChangeAccount" is "0",
     * "is_first_show_login_dialog" is "1" (set by onLoginSuccess), and "auto_default_login" is "1"
     * (its default). For example, a fresh install has "is_first_show_login_dialog" at "0", so it
     * only ticks the checkbox; after one successful login, the next start logs in again with the
     * saved type.
     */
    fun initAutoLogin() {
        val isChangeAccount = SpUtils.getSpValue(mActivity, "isChangeAccount", "0")
        val isAutoLogin = SpUtils.getSpValue(mActivity, "auto_default_login", mChecked)
        val isFirstShowLoginDialog = SpUtils.getSpValue(mActivity, "is_first_show_login_dialog", "0")
        LogUtil.d("initAutoLogin,isChangeAccount:$isChangeAccount")
        LogUtil.d("initAutoLogin,isAutoLogin:$isAutoLogin")
        LogUtil.d("initAutoLogin,isFirstShowLoginDialog:$isFirstShowLoginDialog")
        if (isChangeAccount == "0") {//是否是切换账号
            if (isFirstShowLoginDialog == "0") {//是否第一次弹出登录页面
                if (isAutoLogin == mChecked) {
                    mAutoLoginCb.isChecked = true
                } else {
                    mAutoLoginCb.isChecked = false
                }
            } else {
                // Even with auto login saved as on, this branch is reached only after a previous
                // success; in every branch, the checkbox matches the saved flag.
                if (isAutoLogin == mChecked) {
                    mAutoLoginCb.isChecked = true
                    val loginType = SpUtils.getSpValue(
                        mActivity, "loginType", "eyouLogin"
                    )
                    LogUtil.d("initAutoLogin,LoginType:$loginType")
                    // Dispatches on the type that onLoginSuccess saved. A type that matches no
                    // branch leaves the user on the dialog with nothing sent, and "eyouLogin" is
                    // also the default when none is saved.
                    when (loginType) {
                        "fbLogin" -> {
                            mController.getLoginForFB(mActivity, this)
                        }
                        "TouristLogin" -> {
                            mController.getLoginForTourist(mActivity, this)
                        }
                        "googleLogin" -> {
                            mController.getLoginForGoogle(mActivity, this)
                        }
                        "eyouLogin" -> {
                            // An empty saved username or password is still sent to the controller
                            // as is.
                            val username = SpUtils.getSpValue(
                                mActivity, "username", ""
                            )
                            val pwd = SpUtils.getSpValue(
                                mActivity, "password", ""
                            )
                            val password = AESEncode().decrypt(pwd)
                            mController.getLoginForEyou(mActivity, username, password, this)
                        }
                    }
                } else {
                    mAutoLoginCb.isChecked = false
                }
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
        // Each checkbox writes its state straight to preferences on every change. Those flags are
        // read back by initAccount and initAutoLogin on the next construction.
        mRemPwdCb.setOnCheckedChangeListener { _, _ ->
            if (mRemPwdCb.isChecked) {
                SpUtils.putSpValue(mActivity, "re_pwd", mChecked)
            } else {
                SpUtils.putSpValue(mActivity, "re_pwd", mUnChecked)
            }
        }
        mAutoLoginCb.setOnCheckedChangeListener { _, _ ->
            if (mAutoLoginCb.isChecked) {
                SpUtils.putSpValue(mActivity, "auto_default_login", mChecked)
            } else {
                SpUtils.putSpValue(mActivity, "auto_default_login", mUnChecked)
            }
        }
        // Every button uses the same 800 ms tap throttle; each listener class holds its own view
        // and reads its last-tap time.
        mForgetPwdTv.setOnClickListener(ForgetPwdClickListener(mForgetPwdTv, 800L, this))
        mLoginTv.setOnClickListener(LoginClickListener(mLoginTv, 800L, this))
        mRegisterTv.setOnClickListener(RegisterClickListener(mRegisterTv, 800L, this))
        mFBLoginTv.setOnClickListener(FbLoginClickListener(mFBLoginTv, 800L, this))
        mGoogleLoginTv.setOnClickListener(GoogleLoginClickListener(mGoogleLoginTv, 800L, this))
        mTouristLoginTv.setOnClickListener(TouristLoginClickListener(mTouristLoginTv, 800L, this))
        mPwdDisplayIv.setOnClickListener(PwdDisplayClickListener(mPwdDisplayIv, 800L, this))
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    /**
     * Runs for every login type. It records tracking, saves userId and loginType for the next auto
     * login, clears "isChangeAccount", and sets "is_first_show_login_dialog" to "1" so later
     * starts may auto login. Only then does it close the dialog, notify the game's listener, open
     * the countdown dialog if enabled and start EyouPayBack.
     */
    override fun onLoginSuccess(loginType: String, userId: String) {
        LaunchMonitor.getInstance(mActivity).loginTrack(userId, loginType)
        mController.getUserLoginTrack(mActivity, userId, this)
        AdjustMonitor.getInstance(mActivity).track(mActivity.getString(R.string.adjust_sdk_login_completed))
        AdjustMonitor.getInstance(mActivity).track(mActivity.getString(R.string.adjust_af_login))
        SpUtils.putSpValue(mActivity, "userId", userId)
        SpUtils.putSpValue(mActivity, "loginType", loginType)
        SpUtils.putSpValue(mActivity, "isChangeAccount", "0")
        mActivity.toastShort(mActivity.getString(R.string.login_success_text))
        SpUtils.putSpValue(mActivity, "is_first_show_login_dialog", "1")
        // Facebook profile data is fetched after login, and it is uploaded only while the saved
        // "isFBInfo" flag is true, its default. The dismiss and the game callback below do not
        // wait for this fetch.
        if (loginType == "fbLogin") {
            FacebookManager.getUserInfo(object : OnFacebookUserInfoListener {
                override fun onSuccess(user: JSONObject) {
                    LogUtil.d("fbUserInfo:$user")
                    val isFBInfo = SpUtils.getSpValue(mActivity, "isFBInfo", true)
                    LogUtil.d("isFBInfo:$isFBInfo")
                    if (isFBInfo) {
                        LogUtil.d("上传FB用户信息")
                        mController.uploadFBUserInfo(mActivity, user)
                    } else {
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
     * The login dialog stays open on failure: the error is shown in a dismiss-only message box,
     * and the same text goes to the game's onLoginFailed.
     */
    override fun onLoginError(error: String) {
        CommonDialog.Builder(mActivity)
            .setMessage(error)
            .setMessageColor(Color.BLACK).setPositiveButton(mActivity.getString(R.string.confirm_text)) { dialog, _ ->
                dialog.dismiss()
            }.create().show()
        mOnLoginListener.onLoginFailed(error)
    }

    override fun onGetLocalCurrencySuccess() {
        LogUtil.d("GetLocalCurrency Success")
    }

    override fun onGetLocalCurrencyError(error: String) {
        LogUtil.d("GetLocalCurrency Error:$error")
    }

    /**
     * 明密文切换
     */
    fun displayPwd(editText: EditText, imageView: ImageView, lookPwd: Int, hidePwd: Int) {
        // When isCheck is true, the password is revealed with the "look" icon; otherwise it is
        // masked with the "hide" icon. The flag then flips, so taps alternate masked, shown,
        // masked.
        if (isCheck) {
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            imageView.setImageResource(lookPwd)
        } else {
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            imageView.setImageResource(hidePwd)
        }
        // The cursor is placed at an offset equal to the trimmed text's length, which is the end
        // of the field when there is no surrounding whitespace.
        val edtText = getEdtText(editText)
        if (edtText != null) {
            editText.setSelection(edtText.length)
        }
        isCheck = !isCheck
    }

    /**
     * 获取编辑框文本
     */
    fun getEdtText(editText: EditText?): String? {
        // Trims from both ends every character with a code at or below a space, as String.trim
        // does. A null field or null text gives null. For example, "  ab " moves start to 2, then
        // end from 4 to 3, and returns "ab"; an empty or all-blank field gives "".
        val s = editText?.text?.toString() ?: return null
        var start = 0
        var end = s.length - 1
        var retFlag = 0
        while (start <= end) {
            // retFlag 0 scans forward from start; once a non-blank is found it switches to 1 and
            // scans backward from end until a non-blank stops the loop.
            val isBlank = s[if (retFlag == 0) start else end] <= ' '
            when (retFlag) {
                0 -> {
                    if (isBlank) {
                        start++
                    } else {
                        retFlag = 1
                    }
                }
                else -> {
                    if (isBlank) {
                        end -= 1
                    } else {
                        break
                    }
                }
            }
        }
        return s.subSequence(start, end + 1).toString()
    }

    /**
     * 打开倒计时
     */
    fun openCountDownDialog() {
        // The countdown dialog opens only when "isCountDown" is saved as "1"; its constructor is
        // enough, and the instance is not kept.
        val isCountDown = SpUtils.getSpValue(mActivity, "isCountDown", "0")
        LogUtil.d("isCountDown:$isCountDown")
        if (isCountDown == "1") {
            CountDownDialog(mActivity)
        }
    }

    /**
     * Opens the forgot-password flow after the tap throttle and the tracking events.
     */
    private class ForgetPwdClickListener(view: TextView, duration: Long, private val dialog: DefaultLoginDialog) :
        View.OnClickListener {
        private lateinit var view: TextView
        private var duration: Long = 0

        init {
            this.view = view
            this.duration = duration
        }

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            // A tap is accepted only when more than 800 ms have passed since the last accepted one
            // on this view; for example, a repeat at 500 ms is dropped and one at 900 ms goes
            // through. A Checkable view skips the check.
            if (currentTimeMillis - view.getLastClickTime() > this.duration || view is Checkable) {
                view.setLastClickTime(currentTimeMillis)
                LaunchMonitor.getInstance(dialog.mActivity).track("forgetPwdClick")
                AdjustMonitor.getInstance(dialog.mActivity)
                    .track(dialog.mActivity.getString(R.string.adjust_forgetpwdclick))
                // The login dialog stays open beneath the forgot-password dialog and is shown
                // again when that one closes.
                ForgetPwdDialog(dialog.mActivity, object : OnGetForgetPwdResultListener {
                    override fun onNotifyDialogShow() = dialog.mDialog.show()
                })
            }
        }
    }

    /**
     * Sends the trimmed username and password typed in the fields to the controller as a normal
     * account login.
     */
    private class LoginClickListener(view: TextView, duration: Long, private val dialog: DefaultLoginDialog) :
        View.OnClickListener {
        private lateinit var view: TextView
        private var duration: Long = 0

        init {
            this.view = view
            this.duration = duration
        }

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - view.getLastClickTime() > this.duration || view is Checkable) {
                view.setLastClickTime(currentTimeMillis)
                val username = dialog.getEdtText(dialog.mUsernameEt)
                val pwd = dialog.getEdtText(dialog.mPwdEt)
                LaunchMonitor.getInstance(dialog.mActivity).track("loginButtonClick")
                AdjustMonitor.getInstance(dialog.mActivity)
                    .track(dialog.mActivity.getString(R.string.adjust_loginbuttonclick))
                // Both fields are non-null views, so getEdtText returns a string here, possibly
                // empty; empty input is passed on unchecked.
                dialog.mController.getLoginForEyou(dialog.mActivity, username.toString(), pwd.toString(), dialog)
            }
        }
    }

    /**
     * Opens registration after the tap throttle, following the flow described in its inline
     * comment.
     */
    private class RegisterClickListener(view: TextView, duration: Long, private val dialog: DefaultLoginDialog) :
        View.OnClickListener {
        private lateinit var view: TextView
        private var duration: Long = 0

        init {
            this.view = view
            this.duration = duration
        }

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - view.getLastClickTime() > this.duration || view is Checkable) {
                view.setLastClickTime(currentTimeMillis)
                LaunchMonitor.getInstance(dialog.mActivity).track("registerClick")
                // Unlike forgot-password, registration first cancels the login dialog. Going back
                // shows it again, and a registration's uid goes to the game's login listener.
                dialog.mDialog.cancel()
                AdjustMonitor.getInstance(dialog.mActivity)
                    .track(dialog.mActivity.getString(R.string.adjust_registeredclick))
                RegisterDialog(dialog.mActivity, object : OnGetRegisterResultListener {
                    override fun onRegisterSuccess(userId: String) = dialog.mOnLoginListener.onLoginSuccessful(userId)
                    override fun onNotifyDialogShow() = dialog.mDialog.show()
                })
            }
        }
    }

    /**
     * Starts Facebook login through the controller after the throttle and two tracking events. The
     * outcome arrives in onLoginSuccess or onLoginError.
     */
    private class FbLoginClickListener(view: TextView, duration: Long, private val dialog: DefaultLoginDialog) :
        View.OnClickListener {
        private lateinit var view: TextView
        private var duration: Long = 0

        init {
            this.view = view
            this.duration = duration
        }

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - view.getLastClickTime() > this.duration || view is Checkable) {
                view.setLastClickTime(currentTimeMillis)
                LaunchMonitor.getInstance(dialog.mActivity).track("facebook_login_select")
                AdjustMonitor.getInstance(dialog.mActivity)
                    .track(dialog.mActivity.getString(R.string.facebook_login_select))
                dialog.mController.getLoginForFB(dialog.mActivity, dialog)
            }
        }
    }

    /**
     * Starts Google login through the controller; unlike the other buttons, it sends no tracking
     * event on the tap.
     */
    private class GoogleLoginClickListener(view: TextView, duration: Long, private val dialog: DefaultLoginDialog) :
        View.OnClickListener {
        private lateinit var view: TextView
        private var duration: Long = 0

        init {
            this.view = view
            this.duration = duration
        }

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - view.getLastClickTime() > this.duration || view is Checkable) {
                view.setLastClickTime(currentTimeMillis)
                dialog.mController.getLoginForGoogle(dialog.mActivity, dialog)
            }
        }
    }

    /**
     * Starts guest login through the controller after the throttle and two tracking events.
     */
    private class TouristLoginClickListener(view: TextView, duration: Long, private val dialog: DefaultLoginDialog) :
        View.OnClickListener {
        private lateinit var view: TextView
        private var duration: Long = 0

        init {
            this.view = view
            this.duration = duration
        }

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - view.getLastClickTime() > this.duration || view is Checkable) {
                view.setLastClickTime(currentTimeMillis)
                LaunchMonitor.getInstance(dialog.mActivity).track("tourLoginClick")
                AdjustMonitor.getInstance(dialog.mActivity)
                    .track(dialog.mActivity.getString(R.string.adjust_tourloginclick))
                dialog.mController.getLoginForTourist(dialog.mActivity, dialog)
            }
        }
    }

    /**
     * Toggles password visibility on the password field, using the same 800 ms throttle, so fast
     * repeated taps do not flip it twice.
     */
    private class PwdDisplayClickListener(view: ImageView, duration: Long, private val dialog: DefaultLoginDialog) :
        View.OnClickListener {
        private lateinit var view: ImageView
        private var duration: Long = 0

        init {
            this.view = view
            this.duration = duration
        }

        override fun onClick(v: View) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - view.getLastClickTime() > this.duration || view is Checkable) {
                view.setLastClickTime(currentTimeMillis)
                dialog.displayPwd(dialog.mPwdEt,dialog.mPwdDisplayIv,R.mipmap.look,R.mipmap.hide)
            }
        }
    }

    /**
     * The login-tracking request started in onLoginSuccess only logs its outcome; failures do not
     * affect the login.
     */
    override fun onRequestUserLoginTrackSuccess() {
        LogUtil.d("userLoginTrack Success")
    }

    override fun onRequestUserLoginTrackError(error: String) {
        LogUtil.d("userLoginTrack error:$error")
    }
}
