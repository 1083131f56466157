/*
 * Shows a full-screen dialog in which the user picks a country code, enters a phone number,
 * requests an SMS code and then binds the phone to the given server, role and uid. The constructor
 * builds and shows the dialog, then sets up the back key, then the click handlers; that order
 * matters because the handlers use views that initUI looks up. Requests go through
 * FloatController, with this object passed as listener for both the code request and the bind. A
 * successful code request stores its token in shared preferences under phone_code_token, and
 * Confirm reads it back from there. The chosen country code and name are also kept in preferences
 * and preset the next time, and each path that dismisses the dialog also calls notifyDialogShow on
 * the supplied listener.
 */
package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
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
import com.zalbezo.gp.floats.callback.OnRequestBindPhoneListener
import com.zalbezo.gp.floats.callback.OnRequestGetPhoneCodeListener
import com.zalbezo.gp.floats.controller.FloatController
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.widget.LoadingView

class FloatBindPhoneDialog(
    activity: Activity,
    serverId: String,
    roleId: String,
    sdkUid: String,
    onDialogShowListener: OnDialogShowListener
) : OnRequestGetPhoneCodeListener, OnRequestBindPhoneListener {

    private var mActivity: Activity = activity
    /**
     * The style is set here at construction; initUI then configures the window of this same
     * instance.
     */
    private var mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)

    private lateinit var mCloseIv: ImageView
    private lateinit var mPlusTv: TextView
    private lateinit var mCountryCodeTv: TextView
    private lateinit var mCountryNameTv: TextView
    private lateinit var mCountrySelectRL: RelativeLayout
    private lateinit var mPhoneEt: EditText
    private lateinit var mClearPhoneIv: ImageView
    private lateinit var mGetCodeTv: TextView
    private lateinit var mCodeEt: EditText
    private lateinit var mClearCodeIv: ImageView
    private lateinit var mCancelTv: TextView
    private lateinit var mConfirmTv: TextView

    private var mRoleId = roleId
    private var mServerId = serverId
    private var mSdkUid = sdkUid
    private var mOnDialogShowListener: OnDialogShowListener = onDialogShowListener
    private var mLoadingView: LoadingView = LoadingView(mActivity)
    /**
     * One controller per dialog, and each request is given this dialog as listener, so its results
     * come back to this instance.
     */
    private var mController: FloatController = FloatController()
    /**
     * Empty until initUI reads it from preferences or the country picker sets it; get-code and
     * confirm do nothing while it is empty.
     */
    private var mCountryCode: String = ""
    private var mCountryName: String = ""

    init {
        initUI()
        initData()
        initListener()
    }

    fun initUI() {

        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        ) //软键盘默认隐藏，弹出时调整布局
        // requestWindowFeature must run before setContentView, because Android throws if a feature
        // is requested after content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_float_bind_phone)
        // Not cancelable, so the back key and outside touches do not dismiss it on their own; back
        // is handled in initData so that the listener is notified too.
        mDialog.setCancelable(false)
        val dialogWindow: Window = mDialog.window!!
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        lp.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        dialogWindow.attributes = lp
        // KitKat and later get IMMERSIVE_STICKY, which hides the bars again after the user swipes
        // them in; older versions use LOW_PROFILE. Both sets keep the layout flags, so content
        // does not move when the bars appear.
        val desiredUiFlags: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            else View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        mDialog.window!!.decorView.systemUiVisibility = desiredUiFlags

        mCloseIv = mDialog.findViewById(R.id.iv_close)
        mPlusTv = mDialog.findViewById(R.id.tv_plus)
        mCountryCodeTv = mDialog.findViewById(R.id.tv_country_code)
        mCountryNameTv = mDialog.findViewById(R.id.tv_country_name)
        mCountrySelectRL = mDialog.findViewById(R.id.country_select_rl)
        mPhoneEt = mDialog.findViewById(R.id.et_phone)
        mClearPhoneIv = mDialog.findViewById(R.id.iv_phone_clear)
        mGetCodeTv = mDialog.findViewById(R.id.tv_get_code)
        mCodeEt = mDialog.findViewById(R.id.et_code)
        mClearCodeIv = mDialog.findViewById(R.id.iv_code_clear)
        mCancelTv = mDialog.findViewById(R.id.tv_cancel)
        mConfirmTv = mDialog.findViewById(R.id.tv_confirm)

        mCountryCode = SpUtils.getSpValue(mActivity, "country_code", "")
        mCountryName = SpUtils.getSpValue(mActivity, "country_name", "")
        // Both values must be present to show the saved country; e.g. code "86" with an empty name
        // still shows the prompt text and hides both views.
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

        mDialog.show()
    }

    fun initData() {
        // Returning false leaves the event unconsumed; checking repeatCount 0 skips the repeat
        // events sent while back is held down.
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event?.repeatCount == 0) {
                mDialog.dismiss()
                mOnDialogShowListener.notifyDialogShow()
            }
            false
        }
    }

    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    override fun onGetPhoneCodeSuccess(token: String) {
        mActivity.toastShort(R.string.code_attention_get_text)
        // Saved to preferences rather than to a field, and Confirm reads it back; a later
        // successful request overwrites the earlier token.
        SpUtils.putSpValue(mActivity, "phone_code_token", token)
    }

    override fun onGetPhoneCodeError(error: String) {
        mActivity.toastShort(error)
    }

    /**
     * Only success closes the dialog; on error it stays open with the typed values so the user can
     * retry.
     */
    override fun onBindPhoneSuccess() {
        mActivity.toastShort(R.string.bind_success_text)
        mOnDialogShowListener.notifyDialogShow()
        mDialog.dismiss()
    }

    override fun onBindPhoneError(error: String) {
        // The server's error string is appended to the localized fail text with no separator.
        mActivity.toastShort(mActivity.getString(R.string.bind_fail_text) + error)
    }

    fun initListener() {
        // Close icon, Cancel and the back key all dismiss the dialog and call notifyDialogShow.
        mCloseIv.setOnClickListener {
            mDialog.dismiss()
            mOnDialogShowListener.notifyDialogShow()
        }

        mCancelTv.setOnClickListener {
            mDialog.dismiss()
            mOnDialogShowListener.notifyDialogShow()
        }

        // The clear icons only empty their own field; the country code and the saved token are
        // kept.
        mClearPhoneIv.setOnClickListener {
            mPhoneEt.setText("")
        }

        mClearCodeIv.setOnClickListener {
            mCodeEt.setText("")
        }

        // 选择国家/地区后刷新区号显示
        mCountrySelectRL.singleClick {
            // The picker opens over this dialog; on select the choice is saved to preferences and
            // shown exactly as initUI's else branch does.
            CountrySelectDialog(mActivity, object : OnCountrySelectListener {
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

                // This dialog stays open beneath the country list, so there is nothing to show again.
                override fun onNotifyDialogShow() {}
            })
        }

        mGetCodeTv.singleClick {
            val phone = mPhoneEt.text.toString().trim()
            // The phone is trimmed first, so input of only spaces counts as empty and the click
            // does nothing.
            if (StringUtils.isNullOrEmpty(mCountryCode) || StringUtils.isNullOrEmpty(phone)) {
                return@singleClick
            }
            // This dialog is passed as listener, so the controller can report back through the
            // loading and onGetPhoneCode callbacks above.
            mController.getPhoneCode(mActivity, mSdkUid, phone, mCountryCode, this)
        }

        mConfirmTv.singleClick {
            val phone = mPhoneEt.text.toString().trim()
            val code = mCodeEt.text.toString().trim()
            if (StringUtils.isNullOrEmpty(mCountryCode) || StringUtils.isNullOrEmpty(phone) || StringUtils.isNullOrEmpty(code)) {
                return@singleClick
            }
            // Read at click time; when no code request has succeeded yet, the default given here
            // is sent instead.
            val token: String = SpUtils.getSpValue(mActivity, "phone_code_token", "")
            // Server id, role id and uid come from the constructor and stay fixed for the life of
            // this dialog.
            mController.bindPhone(mActivity, mServerId, mRoleId, mSdkUid, phone, mCountryCode, token, code, this)
        }
    }

}
