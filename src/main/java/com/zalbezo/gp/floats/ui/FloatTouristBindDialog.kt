/*
 * Shows a modal, full-screen-styled dialog that collects a username and a password typed twice,
 * then asks FloatController to bind either a tourist account or an Eyou account. The constructor
 * builds the dialog, inflates and shows it, wires the back key and then the click listeners, in
 * that order, because the listeners use view fields that only initUI assigns. A click on the bind
 * button is throttled, checked locally, and passed to the controller with this object as the
 * callback listener. The listener callbacks toggle the separate loading view, and either close the
 * dialog on success or toast the error and keep it open for another try.
 */
package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.floats.callback.OnRequestEyouAccountBindListener
import com.zalbezo.gp.floats.callback.OnRequestTouristBindListener
import com.zalbezo.gp.floats.controller.FloatController
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import com.zalbezo.gp.widget.LoadingView

/**
 * Only the exact string "1" selects the tourist flow, for both the title and the bind action; any
 * other value selects Eyou account binding.
 */
class FloatTouristBindDialog(
        activity: Activity,     //当前activity
        bindType: String        //1:游客绑定 其他：易游账号绑定
) : OnRequestTouristBindListener, OnRequestEyouAccountBindListener {

    lateinit var mActivity: Activity
    lateinit var mCloseIv: ImageView
    lateinit var mTitleTv: TextView
    lateinit var mUsernameEt: EditText
    lateinit var mUsernameClearIv: ImageView
    lateinit var mPwdEt: EditText
    lateinit var mPwdClearIv: ImageView
    lateinit var mPwdDisplayIv: ImageView
    lateinit var mPwdAgainEt: EditText
    lateinit var mPwdAgainClearIv: ImageView
    lateinit var mPwdAgainDisplayIv: ImageView
    lateinit var mTouristBindTv: TextView

    /**
     * Flipped on every show/hide toggle of either password field, so it counts toggles across both
     * fields rather than tracking one field's masking.
     */
    var isCheck = false
    lateinit var mDialog: Dialog
    lateinit var mLoadingView: LoadingView
    lateinit var mController: FloatController
    lateinit var mBindType: String

    /**
     * The order is required: initListener reads the lateinit view fields, and reading them before
     * initUI assigns them throws UninitializedPropertyAccessException.
     */
    init {
        mActivity = activity
        mBindType = bindType
        mDialog =
                Dialog(activity, R.style.CommonDialogStyle)
        mLoadingView =
                LoadingView(activity)
        mController =
                FloatController()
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
        // requestWindowFeature must come before setContentView, or the platform throws; with no
        // title, the layout is the whole dialog content.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_float_tourist_binding)
        // With cancel disabled, the back key and outside touches no longer close the dialog by
        // themselves, so initData installs a key listener that dismisses it explicitly.
        mDialog.setCancelable(false)
        //设置Dialog沉浸式
        val params: WindowManager.LayoutParams = mDialog.window!!.attributes
        params.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        mDialog.window!!.attributes = params
        //Android 4.4加入SYSTEM_UI_FLAG_IMMERSIVE_STICKY标志
        val flag =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                else
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
        mDialog.window!!.decorView.systemUiVisibility = flag
        // Every view field is bound here, from the layout set above, before any listener can be
        // attached to it.
        mCloseIv = mDialog.findViewById(R.id.iv_close)
        mTouristBindTv = mDialog.findViewById(R.id.tv_tourist_bind)
        mUsernameEt = mDialog.findViewById(R.id.et_username)
        mUsernameClearIv = mDialog.findViewById(R.id.iv_username_clear)
        mPwdEt = mDialog.findViewById(R.id.et_pwd)
        mPwdClearIv = mDialog.findViewById(R.id.iv_pwd_clear)
        mPwdDisplayIv = mDialog.findViewById(R.id.iv_pwd_display)
        mPwdAgainEt = mDialog.findViewById(R.id.et_pwd_again)
        mPwdAgainClearIv = mDialog.findViewById(R.id.iv_pwd_again_clear)
        mPwdAgainDisplayIv = mDialog.findViewById(R.id.iv_pwd_again_display)
        mTitleTv = mDialog.findViewById(R.id.tv_title)
        if (mBindType == "1") {
            mTitleTv.text = mActivity.getString(R.string.tourist_bind_text)
        } else {
            mTitleTv.text = mActivity.getString(R.string.eyou_bind_text)
        }
        //显示对话框
        mDialog.show()
    }

    fun initData() {
        //监听返回按键
        mDialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null
                    && event.repeatCount == 0) {
                mDialog.dismiss()
            }
            false
        }
    }

    fun initListener() {
        //关闭
        mCloseIv.setOnClickListener {
            mDialog.dismiss()
        }
        //清空用户名
        mUsernameClearIv.setOnClickListener {
            mUsernameEt.setText("")
        }
        //清空密码
        mPwdClearIv.setOnClickListener {
            mPwdEt.setText("")
        }
        //清空再次密码
        mPwdAgainClearIv.setOnClickListener {
            mPwdAgainEt.setText("")
        }
        //显隐密码
        mPwdDisplayIv.setOnClickListener {
            displayPwd(
                    mPwdEt,
                    mPwdDisplayIv,
                    R.drawable.ic_show_pwd,
                    R.drawable.ic_hide_pwd
            )
        }
        //显隐再次密码
        mPwdAgainDisplayIv.setOnClickListener {
            displayPwd(
                    mPwdAgainEt,
                    mPwdAgainDisplayIv,
                    R.drawable.ic_show_pwd,
                    R.drawable.ic_hide_pwd
            )
        }
        //绑定
        mTouristBindTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //获取本次点击时间戳
                val thisClickTime: Long = System.currentTimeMillis()
                //判断是否大于固定间隔,若大于，则触发事件，不大于则舍弃
                if ((thisClickTime - mTouristBindTv.getLastClickTime()) > 800 || (mTouristBindTv is Checkable)) {
                    //将本次事件触发时间,作为下一次的上次事件触发时间
                    mTouristBindTv.setLastClickTime(thisClickTime)
                    //调用点击事件
                    if (mBindType == "1") {
                        getTouristBind()
                    } else {
                        getEyouAccountBind()
                    }
                }
            }
        })
    }

    //游客绑定
    fun getTouristBind() {
        LogUtil.d("getTouristBind")
        val username = mUsernameEt.text.toString()
        val pwd = mPwdEt.text.toString()
        val pwdAgain = mPwdAgainEt.text.toString()
        // All three fields must be non-empty, and the passwords must match exactly, untrimmed,
        // before any stored value is read or the controller is called; "ab " and "ab" count as
        // different.
        if (!StringUtils.isNullOrEmpty(username)
                && !StringUtils.isNullOrEmpty(pwd)
                && !StringUtils.isNullOrEmpty(pwdAgain)) {
            if (pwd != pwdAgain) {
                toastShort(mActivity, R.string.two_password_does_not_match)
                return
            }
            // The stored user id and the stored tourist credentials are sent along with the new
            // username and password; a key that is absent yields the default passed here.
            val userId = SpUtils.getSpValue(mActivity, "userId", "")
            val touristUsername = SpUtils.getSpValue(mActivity, "tour_username", "")
            val touristPwd = SpUtils.getSpValue(mActivity, "tour_password", "")
            mController.touristBind(
                    mActivity,
                    userId,
                    username,
                    pwd,
                    touristUsername,
                    touristPwd,
                    this
            )
        } else {
            toastShort(mActivity, R.string.content_can_not_be_empty)
        }
    }

    //易游账号绑定
    fun getEyouAccountBind() {
        LogUtil.d("getEyouAccountBind")
        val username = mUsernameEt.text.toString()
        val pwd = mPwdEt.text.toString()
        val pwdAgain = mPwdAgainEt.text.toString()
        if (!StringUtils.isNullOrEmpty(username)
                && !StringUtils.isNullOrEmpty(pwd)
                && !StringUtils.isNullOrEmpty(pwdAgain)) {
            if (pwd != pwdAgain) {
                toastShort(mActivity, R.string.two_password_does_not_match)
                return
            }
            // Unlike the tourist flow, only the stored user id goes with the new credentials.
            val userId = SpUtils.getSpValue(mActivity, "userId", "")
            mController.eyouAccountBind(
                    mActivity,
                    userId,
                    username,
                    pwd,
                    this
            )
        } else {
            toastShort(mActivity, R.string.content_can_not_be_empty)
        }
    }

    //显示对话框
    override fun showLoading() {
        // These listener hooks only toggle the separate LoadingView; the bind dialog stays visible
        // underneath it.
        mLoadingView.show()
    }

    //隐藏对话框
    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    //游客绑定成功
    override fun onTouristBindSuccess() {
        toastShort(mActivity, R.string.tourist_bind_success_text)
        // Success is the only path here that closes the dialog after a bind request.
        mDialog.dismiss()
    }

    //游客绑定失败
    override fun onTouristBindError(error: String) {
        // The error text is appended right after the fail text with no separator; the dialog and
        // its fields stay as they were, so the user can retry.
        toastShort(mActivity, mActivity.getString(R.string.tourist_bind_fail_text) + error)
    }

    //易游账号绑定成功
    override fun onEyouAccountBindSuccess() {
        // Eyou success reuses the tourist success string.
        toastShort(mActivity, R.string.tourist_bind_success_text)
        mDialog.dismiss()
    }

    //易游账号绑定失败
    override fun onEyouAccountBindError(error: String) {
        // Uses the same fail prefix as the tourist flow, so the toast alone does not tell the two
        // flows apart.
        toastShort(mActivity, mActivity.getString(R.string.tourist_bind_fail_text) + error)
    }

    //显隐密码
    fun displayPwd(editText: EditText, imageView: ImageView, lookPwd: Int, hidePwd: Int) {
        // Each field's own masking decides: a masked field is shown, a shown one is masked.
        if (editText.transformationMethod is PasswordTransformationMethod) { //点击显示密码为可见状态
            // HideReturnsTransformationMethod shows the characters, while still hiding carriage
            // returns.
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            imageView.setImageResource(lookPwd)
        } else { //隐藏密码为不可见状态
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            imageView.setImageResource(hidePwd)
        }
        //并且将光标设置到最后
        val text = getEdtText(editText)
        if (text != null) {
            editText.setSelection(text.length)
        }
        isCheck = !isCheck
    }

    //获取内容并去掉空格
    fun getEdtText(editText: EditText?): String? {
        // The trim predicate strips leading and trailing characters with codes up to the space,
        // such as tabs and newlines; a null EditText or null text gives null.
        return if (editText != null) {
            editText.text?.toString()?.trim { it <= ' ' }
        } else null
    }
}
