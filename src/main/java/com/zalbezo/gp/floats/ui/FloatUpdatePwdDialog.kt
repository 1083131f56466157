/*
 * Shows a modal, non-cancelable dialog for changing the password by phone, with fields for the
 * phone number, country code, SMS code, old password and new password. The constructor creates the
 * dialog, binds and shows its views, then attaches the back-key and click handlers. The views are
 * lateinit and found in initUI, so initUI must run before initListener. Requesting a code goes
 * through FloatController.getPhoneCode, and its success callback stores a token in shared
 * preferences. The confirm button reads that token back and sends it with the trimmed fields to
 * updatePwd. Closing with the close icon, cancel button or back key, or after a successful update,
 * dismisses the dialog and calls notifyDialogShow on the listener.
 */
package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.countryselect.callback.OnCountrySelectListener
import com.zalbezo.gp.countryselect.ui.CountrySelectDialog
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.singleClick
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.floats.callback.OnDialogShowListener
import com.zalbezo.gp.floats.callback.OnRequestGetPhoneCodeListener
import com.zalbezo.gp.floats.callback.OnRequestUpdatePwdListener
import com.zalbezo.gp.floats.controller.FloatController
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.widget.LoadingView

/**
 * The class implements both request callback interfaces and passes itself to the controller.
 * Request progress and results therefore come back through showLoading, dismissLoading and the
 * success and error methods below.
 */
class FloatUpdatePwdDialog(
    activity: Activity, serverId: String, roleId: String, sdkUid:
    String,
    onDialogShowListener: OnDialogShowListener
) : OnRequestGetPhoneCodeListener,
    OnRequestUpdatePwdListener {

    /**
     * Created in init before initUI runs. Every view field below is looked up from its content
     * view, so none of them can be read before initUI finishes.
     */
    private lateinit var mDialog: Dialog
    private lateinit var mActivity: Activity
    private lateinit var mServerId: String
    private lateinit var mRoleId: String
    private lateinit var mSdkUid: String
    private lateinit var mController: FloatController
    private lateinit var mLoadingView: LoadingView
    private lateinit var mCloseIv: ImageView
    private lateinit var mOldPwdEt: EditText
    private lateinit var mOldPwdClearIv: ImageView
    private lateinit var mOldPwdDisplayIv: ImageView
    private lateinit var mNewPwdEt: EditText
    private lateinit var mNewPwdClearIv: ImageView
    private lateinit var mNewPwdDisplayIv: ImageView
    private lateinit var mCancelTv: TextView
    private lateinit var mConfirmTv: TextView
    private lateinit var mCodeEt: EditText
    private lateinit var mCodeClearIv: ImageView
    private lateinit var mPhoneEt: EditText
    private lateinit var mPhoneClearIv: ImageView
    private lateinit var mGetCodeTv: TextView
    private lateinit var mNewPwdAgainEt: EditText
    private lateinit var mNewPwdAgainClearIv: ImageView
    private lateinit var mNewPwdAgainDisplayIv: ImageView
    private lateinit var mPlusTv: TextView
    private lateinit var mCountryCodeTv: TextView
    private lateinit var mCountryNameTv: TextView
    private lateinit var mCountrySelectRL: RelativeLayout
    /**
     * Flipped on each eye-icon tap; what a tap does follows the tapped field's own masking.
     */
    private var isCheck = false

    /**
     * These stay empty until initUI loads the saved values. If nothing is saved, getPhoneCode and
     * updatePwd receive an empty country code until the user picks one.
     */
    private var mCountryCode = ""
    private var mCountryName = ""
    
    private lateinit var mOnDialogShowListener: OnDialogShowListener

    /**
     * Fields are assigned first, then initUI builds and shows the dialog, and only after that do
     * initData and initListener attach the key and click handlers.
     */
    init {
        mActivity = activity
        mDialog = Dialog(mActivity, R.style.CommonDialogStyle)
        mRoleId = roleId
        mServerId = serverId
        mSdkUid = sdkUid
        mLoadingView = LoadingView(mActivity)
        mController = FloatController()
        mCountryCode = ""
        mCountryName = ""
        mOnDialogShowListener = onDialogShowListener
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        // The non-null assertion throws if the dialog has no window.
        val window: Window = mDialog.window!!
        //设置窗口弹出动画
        window.attributes.windowAnimations = R.style.DialogAnimation
        //设置键盘弹出模式: 隐藏且调整布局大小
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Window features must be requested before setContentView adds content, so this order
        // cannot be swapped.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_float_update_pwd_byphone)
        //设置点击区域外不可以消失
        mDialog.setCancelable(false)
        // The changed attributes are assigned back to the window so the flags take effect.
        val params = window.attributes
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE
        window.attributes = params

        //隐藏虚拟按键
        window.decorView.systemUiVisibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // IMMERSIVE_STICKY exists only from KitKat onward; older versions fall back to
            // LOW_PROFILE, which dims the bars instead of keeping them hidden.
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        
        mCloseIv = mDialog.findViewById(R.id.iv_close)
        mOldPwdEt = mDialog.findViewById(R.id.et_old_pwd)
        mOldPwdClearIv = mDialog.findViewById(R.id.iv_old_pwd_clear)
        mOldPwdDisplayIv = mDialog.findViewById(R.id.iv_old_pwd_display)
        mNewPwdEt = mDialog.findViewById(R.id.et_new_pwd)
        mNewPwdClearIv = mDialog.findViewById(R.id.iv_new_pwd_clear)
        mNewPwdDisplayIv = mDialog.findViewById(R.id.iv_new_pwd_display)
        mCancelTv = mDialog.findViewById(R.id.tv_cancel)
        mConfirmTv = mDialog.findViewById(R.id.tv_confirm)
        mCodeEt = mDialog.findViewById(R.id.et_code)
        mCodeClearIv = mDialog.findViewById(R.id.iv_code_clear)
        mPhoneEt = mDialog.findViewById(R.id.et_phone)
        mPhoneClearIv = mDialog.findViewById(R.id.ic_phone_clear)
        mGetCodeTv = mDialog.findViewById(R.id.tv_get_code)
        mNewPwdAgainEt = mDialog.findViewById(R.id.et_new_pwd_again)
        mNewPwdAgainClearIv = mDialog.findViewById(R.id.iv_new_pwd_again_clear)
        mNewPwdAgainDisplayIv = mDialog.findViewById(R.id.iv_new_pwd_again_display)
        mPlusTv = mDialog.findViewById(R.id.tv_plus)
        mCountryCodeTv = mDialog.findViewById(R.id.tv_country_code)
        mCountryNameTv = mDialog.findViewById(R.id.tv_country_name)
        mCountrySelectRL = mDialog.findViewById(R.id.country_select_rl)

        // 设置默认区号
        mCountryCode = SpUtils.getSpValue(mActivity, "country_code", "")
        mCountryName = SpUtils.getSpValue(mActivity, "country_name", "")
        // The country is shown only when both saved values are non-empty. A saved code with an
        // empty name still shows the prompt text and hides both the code and name views.
        if (StringUtils.isNullOrEmpty(mCountryCode) || StringUtils.isNullOrEmpty(mCountryName)) {
            mPlusTv.text = mActivity.getString(R.string.country_select_text)
            mCountryCodeTv.gone()
            mCountryNameTv.gone()
        } else {
            mPlusTv.text = "+"
            mCountryCodeTv.visible()
            mCountryNameTv.visible()
            mCountryCodeTv.text = mCountryCode
            mCountryNameTv.text = mCountryName
        }
        // show is called inside initUI, so the dialog is already visible during construction,
        // before any listeners are attached.
        mDialog.show()
    }

    fun initData() {
        mDialog.setOnKeyListener(object : DialogInterface.OnKeyListener{
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only events with repeatCount 0 close the dialog, so holding back does not call
                // notifyDialogShow for each repeat. Because setCancelable(false) is set, the
                // default back handling does not close the dialog on its own.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    if (event != null && event.repeatCount == 0){
                        // 点击手机返回键，关闭弹窗
                        mDialog.dismiss()
                        mOnDialogShowListener.notifyDialogShow()
                    }
                }
                // Returning false leaves the event unconsumed, so default key handling still runs
                // after this check.
                return false
            }
        })
    }

    fun initListener() {
        // The close icon and the cancel button behave the same: dismiss, then notify the listener.
        mCloseIv.setOnClickListener {
            mDialog.dismiss()
            mOnDialogShowListener.notifyDialogShow()
        }

        mCancelTv.setOnClickListener {
            mDialog.dismiss()
            mOnDialogShowListener.notifyDialogShow()
        }

        // Each clear icon empties only its own field and leaves the masking and the other fields
        // unchanged.
        mPhoneClearIv.setOnClickListener {
            mPhoneEt.setText("")
        }

        mCodeClearIv.setOnClickListener {
            mCodeEt.setText("")
        }

        mOldPwdClearIv.setOnClickListener {
            mOldPwdEt.setText("")
        }

        mNewPwdClearIv.setOnClickListener {
            mNewPwdEt.setText("")
        }

        mNewPwdAgainClearIv.setOnClickListener {
            mNewPwdAgainEt.setText("")
        }

        // All three eye icons use the same pair of drawables, and each one toggles only its own
        // field's masking.
        mOldPwdDisplayIv.setOnClickListener {
            displayPwd(mOldPwdEt, mOldPwdDisplayIv, R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd)
        }

        mNewPwdDisplayIv.setOnClickListener {
            displayPwd(mNewPwdEt, mNewPwdDisplayIv, R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd)
        }

        mNewPwdAgainDisplayIv.setOnClickListener {
            displayPwd(mNewPwdAgainEt, mNewPwdAgainDisplayIv, R.drawable.ic_show_pwd, R.drawable.ic_hide_pwd)
        }
        
        // 选择国家区号
        mCountrySelectRL.singleClick {
            // Saved and shown the same way as in FloatBindPhoneDialog.
            CountrySelectDialog(mActivity, object : OnCountrySelectListener {
                // The choice is saved under the same preference keys that initUI reads, so it
                // becomes the default the next time this dialog opens. It also changes the code
                // sent by later requests from this dialog.
                override fun onSelect(countryCode: String, countryName: String) {
                    mCountryCode = countryCode
                    mCountryName = countryName
                    SpUtils.putSpValue(mActivity, "country_code", countryCode)
                    SpUtils.putSpValue(mActivity, "country_name", countryName)
                    mPlusTv.text = "+"
                    mCountryCodeTv.visible()
                    mCountryNameTv.visible()
                    mCountryCodeTv.text = mCountryCode
                    mCountryNameTv.text = mCountryName
                }

                override fun onNotifyDialogShow() {}
            })
        }
        
        // 发送验证码
        mGetCodeTv.singleClick {
            // Sends the saved or newly selected country code. An empty phone field goes through
            // as an empty string.
            mController.getPhoneCode(
                mActivity,
                mSdkUid,
                getEdtText(mPhoneEt).toString(),
                mCountryCode,
                this@FloatUpdatePwdDialog
            )
        }
        
        // 提交修改密码
        mConfirmTv.singleClick {
            // Fields are passed trimmed and unchecked, so spaces around a password are dropped and
            // empty inputs reach the controller as empty strings. The token is the one the last
            // code request stored.
            mController.updatePwd(
                mActivity,
                mCountryCode,
                mSdkUid,
                getEdtText(mPhoneEt).toString(),
                getEdtText(mOldPwdEt).toString(),
                getEdtText(mNewPwdEt).toString(),
                SpUtils.getSpValue(mActivity, "phone_code_token", ""),
                getEdtText(mCodeEt).toString(),
                this@FloatUpdatePwdDialog
            )
        }
        
    }

    /**
     * LoadingView is a separate object from the dialog; these methods only show and hide it when
     * the controller calls them through the listener interfaces.
     */
    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    // 修改密码
    override fun onUpdatePwdSuccess() {
        // On success the listener is notified before the dismiss, the reverse of the order used by
        // the close and cancel handlers.
        mActivity.toastShort(R.string.update_success_text)
        mOnDialogShowListener.notifyDialogShow()
        mDialog.dismiss()
    }

    override fun onUpdatePwdError(error: String) {
        // The error text is appended straight after the failure string with no separator, and the
        // dialog stays open so the user can retry.
        mActivity.toastShort(mActivity.getString(R.string.update_fail_text) + error)
    }

    // 获取手机验证码
    override fun onGetPhoneCodeSuccess(token: String) {
        // A new token overwrites any earlier one, so confirm always sends the token from the most
        // recent successful code request.
        mActivity.toastShort(R.string.code_attention_get_text)
        // The token is kept in preferences under "phone_code_token", where the update request
        // reads it.
        SpUtils.putSpValue(mActivity, "phone_code_token", token)
    }

    override fun onGetPhoneCodeError(error: String) {
        // The controller's error string is shown as is, with no prefix.
        mActivity.toastShort(error)
    }

    /**
     * 切换密码显示状态
     */
    fun displayPwd(editText: EditText, imageView: ImageView, lookPwd: Int, hidePwd: Int) {
        // Each field's own masking decides: a masked field is shown, a shown one is masked.
        if (editText.transformationMethod is PasswordTransformationMethod) {
            // 显示密码
            editText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            // lookPwd marks the plain-text state and hidePwd marks the masked state, so callers
            // must pass them in that order.
            imageView.setImageResource(lookPwd)
        } else {
            // 隐藏密码
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            imageView.setImageResource(hidePwd)
        }

        // getEdtText returns trimmed text, so the cursor goes to the end of the trimmed length,
        // not the raw length. For example, "ab " has length 3 but trims to "ab", so the cursor
        // lands at 2, before the trailing space. That position is always within bounds. The null
        // check can only fail if editText is null, which the non-null parameter rules out.
        if (getEdtText(editText) != null) {
            editText.setSelection(getEdtText(editText)!!.length)
        }
        isCheck = !isCheck
    }

    /**
     * 获取输入框文本，去掉首尾空白及控制字符
     */
    fun getEdtText(editText: EditText?): String? {
        // Leading and trailing characters with a code at or below the space character are removed,
        // such as tabs and newlines, so "  pwd\n" becomes "pwd". A non-breaking space is above
        // that range and is kept. The result is null only when editText is null.
        return editText?.text?.toString()?.trim { it <= ' ' }
    }

}
