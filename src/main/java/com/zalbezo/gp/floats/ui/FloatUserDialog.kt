/*
 * Builds and shows a full-screen, non-cancelable account dialog whose rows lead to account
 * binding, phone binding, customer service, password change and payment. Construction runs initUI,
 * initData and initListener in that order. Visible rows and texts come from SharedPreferences
 * flags read through SpUtils. The phone and password rows both call FloatController.checkBindPhone
 * with a status code, and the answer comes back through the OnRequestCheckBindPhoneListener
 * overrides. Child dialogs opened after this one is dismissed get a listener whose
 * notifyDialogShow shows this dialog again.
 */
package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.floats.callback.OnDialogShowListener
import com.zalbezo.gp.floats.callback.OnFloatPhoneUnBindShowListener
import com.zalbezo.gp.floats.callback.OnRequestCheckBindPhoneListener
import com.zalbezo.gp.floats.controller.FloatController
import com.zalbezo.gp.googlepay.ui.MorePayActivity
import com.zalbezo.gp.im.EyouIM
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.lastClickTime
import com.zalbezo.gp.widget.LoadingView

class FloatUserDialog(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String
) : OnRequestCheckBindPhoneListener {

    lateinit var mCloseIv: ImageView
    var mActivity = activity
    /**
     * Set from the constructor parameters in init before any other step runs, so lateinit access
     * is never early.
     */
    lateinit var mServerId: String
    lateinit var mRoleId: String
    lateinit var mSdkUid: String
    lateinit var mBindPhoneRL: RelativeLayout
    lateinit var mCustomerRL: RelativeLayout
    lateinit var mUpdatePwdRL: RelativeLayout
    lateinit var mPayRL: RelativeLayout
    /**
     * Property initializers run in declaration order before the init block, so the dialog,
     * controller and loading view already exist when initUI runs.
     */
    var mDialog = Dialog(activity, R.style.CommonDialogStyle)
    var mController = FloatController()
    var mLoadingView = LoadingView(activity)
    /**
     * Status codes sent to checkBindPhone and matched against the type in onBind and onUnBind; the
     * two values must stay different or the first branch of each callback would catch both rows.
     */
    var mBindPhoneStatus = "0"
    var mUpdatePwdStatus = "1"
    lateinit var mTitleTv: TextView
    lateinit var mUserBindingRL: RelativeLayout
    lateinit var mBindTextTv: TextView
    /**
     * Set on each binding-row click: "1" when the account is bound and "2" otherwise, then passed
     * to FloatTouristBindDialog.
     */
    var mBindType = "1"

    init {
        mServerId = serverId
        mRoleId = roleId
        mSdkUid = sdkUid
        // The order matters: initUI finds the views that initListener attaches handlers to, and it
        // also shows the dialog, so the constructor alone puts the dialog on screen.
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Android requires window features to be requested before setContentView, so this line
        // must stay above it.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_float_account)
        mDialog.setCancelable(false)
        var lp = mDialog.window!!.attributes
        lp.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        mDialog.window!!.attributes = lp
        // API 19 and later get sticky immersive mode; older versions fall back to low-profile
        // flags.
        val uiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        else
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
        mDialog.window!!.decorView.systemUiVisibility = uiOptions
        mCloseIv = mDialog.findViewById(R.id.iv_close)
        mBindPhoneRL = mDialog.findViewById(R.id.bind_phone_rl)
        mCustomerRL = mDialog.findViewById(R.id.customer_rl)
        mUpdatePwdRL = mDialog.findViewById(R.id.update_pwd_rl)
        mPayRL = mDialog.findViewById(R.id.pay_rl)
        mTitleTv = mDialog.findViewById(R.id.tv_title)
        mUserBindingRL = mDialog.findViewById(R.id.user_binding_rl)
        mBindTextTv = mDialog.findViewById(R.id.tv_bind_text)
        // Only the stored value "1" shows the pay row; a missing key reads as "0" and hides it.
        val paymentFlag = SpUtils.getSpValue(mActivity, "paymentflag", "0")
        if ("1" == paymentFlag) {
            mPayRL.visible()
        } else {
            mPayRL.gone()
        }
        // With userId "123" the title becomes the base title followed by "(ID:123)"; an empty or
        // missing id leaves the base title alone.
        val userId = SpUtils.getSpValue(mActivity, "userId", "")
        if (StringUtils.isNullOrEmpty(userId)) {
            mTitleTv.text = mActivity.getString(R.string.float_account_title_text)
        } else {
            mTitleTv.text = mActivity.getString(R.string.float_account_title_text) + "(ID:" + userId + ")"
        }
        val isTourist = SpUtils.getSpValue(mActivity, "istour", "0")
        val isBound = SpUtils.getSpValue(mActivity, "eyou_is_bound", "0")
        // The binding row is hidden only when the user is not a tourist and the bound flag is
        // something other than "0".
        if (isTourist == "1" || isBound == "0") {
            mUserBindingRL.visible()
        } else {
            mUserBindingRL.gone()
        }
        if (isBound == "1") {
            mBindTextTv.text = mActivity.getString(R.string.tourist_bind_text)
        } else {
            mBindTextTv.text = mActivity.getString(R.string.eyou_bind_text)
        }
        mDialog.show()
    }

    fun initData() {
        // The dialog is non-cancelable, so this listener is what makes Back dismiss it. Returning
        // false leaves the key event unconsumed.
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event != null && event.repeatCount == 0) {
                    mDialog.dismiss()
                }
            }
            false
        }
    }

    fun initListener() {
        mCloseIv.setOnClickListener {
            mDialog.dismiss()
        }
        // Each row ignores repeated clicks within 800 ms
        mUserBindingRL.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val current = System.currentTimeMillis()
                // A click counts only if more than 800 ms have passed since the last accepted one:
                // an accepted click at 1000 ms blocks one at 1500 ms, but one at 1900 ms passes. A
                // Checkable view skips the time check.
                if (current - mUserBindingRL.lastClickTime > 800 || mUserBindingRL is Checkable) {
                    mUserBindingRL.lastClickTime = current
                    // The flags are read again at click time, so changes made since the dialog
                    // opened take effect.
                    var isBound = SpUtils.getSpValue(mActivity, "eyou_is_bound", "0")
                    mBindType = if (isBound == "1") "1" else "2"
                    val isTourist = SpUtils.getSpValue(mActivity, "istour", "0")
                    if (isTourist == "1" || isBound == "0") {
                        FloatTouristBindDialog(mActivity, mBindType)
                    } else {
                        // A bound, non-tourist account only sees a toast here.
                        mActivity.toastShort(mActivity.getString(R.string.bind_success_text))
                    }
                }
            }
        })
        mBindPhoneRL.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val current = System.currentTimeMillis()
                if (current - mBindPhoneRL.lastClickTime > 800 || mBindPhoneRL is Checkable) {
                    mBindPhoneRL.lastClickTime = current
                    // Passes this dialog as the listener, so the result comes back through onBind,
                    // onUnBind or onError with mBindPhoneStatus as the type.
                    mController.checkBindPhone(mActivity, mServerId, mRoleId, mSdkUid, mBindPhoneStatus, this@FloatUserDialog)
                }
            }
        })
        mCustomerRL.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val current = System.currentTimeMillis()
                if (current - mCustomerRL.lastClickTime > 800 || mCustomerRL is Checkable) {
                    mCustomerRL.lastClickTime = current
                    // Requests a customer-service token for this server, role and SDK user.
                    EyouIM.getInstance(mActivity).getCustomerToken(mServerId, mRoleId, mSdkUid)
                }
            }
        })
        mUpdatePwdRL.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val current = System.currentTimeMillis()
                if (current - mUpdatePwdRL.lastClickTime > 800 || mUpdatePwdRL is Checkable) {
                    mUpdatePwdRL.lastClickTime = current
                    // The same request as the phone row, but tagged with mUpdatePwdStatus so the
                    // callbacks branch to the password flow.
                    mController.checkBindPhone(mActivity, mServerId, mRoleId, mSdkUid, mUpdatePwdStatus, this@FloatUserDialog)
                }
            }
        })
        mPayRL.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val current = System.currentTimeMillis()
                if (current - mPayRL.lastClickTime > 800 || mPayRL is Checkable) {
                    mPayRL.lastClickTime = current
                    // The identifiers go to MorePayActivity as extras, and "cText" is always sent
                    // empty from here.
                    val intent = Intent(mActivity, MorePayActivity::class.java)
                    intent.putExtra("roleId", mRoleId)
                    intent.putExtra("serverId", mServerId)
                    intent.putExtra("sdkUid", mSdkUid)
                    intent.putExtra("cText", "")
                    mActivity.startActivity(intent)
                }
            }
        })
    }

    /**
     * The controller calls showLoading and dismissLoading through the listener interface.
     */
    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    /**
     * For the phone-row code, a notice dialog opens on top while this one stays shown. For the
     * password-row code, this dialog is dismissed and the password dialog gets a listener that
     * shows it again.
     */
    override fun onBind(type: String) {
        LogUtil.d("onBind:type=$type")
        if (type == mBindPhoneStatus) {
            FloatPhoneBindShowDialog(mActivity)
        } else if (type == mUpdatePwdStatus) {
            mDialog.dismiss()
            FloatUpdatePwdDialog(mActivity, mServerId, mRoleId, mSdkUid, object : OnDialogShowListener {
                override fun notifyDialogShow() {
                    mDialog.show()
                }
            })
        }
    }

    /**
     * For the phone-row code, this dialog is dismissed and the phone-binding dialog opens with a
     * listener that shows it again.
     */
    override fun onUnBind(type: String) {
        LogUtil.d("onUnBind: type:$type")
        if (type == mBindPhoneStatus) {
            mDialog.dismiss()
            FloatBindPhoneDialog(mActivity, mServerId, mRoleId, mSdkUid, object : OnDialogShowListener {
                override fun notifyDialogShow() {
                    mDialog.show()
                }
            })
        } else if (type == mUpdatePwdStatus) {
            // For the password-row code, a prompt opens and this dialog stays shown. Confirm opens
            // the phone-binding dialog, and cancel does nothing.
            FloatPhoneUnBindShowDialog(mActivity, object : OnFloatPhoneUnBindShowListener {
                override fun onConfirm() {
                    FloatBindPhoneDialog(mActivity, mServerId, mRoleId, mSdkUid, object : OnDialogShowListener {
                        override fun notifyDialogShow() {
                            mDialog.show()
                        }
                    })
                }

                override fun onCancel() {}
            })
        }
    }

    /**
     * The controller's error text is shown as a short toast.
     */
    override fun onError(error: String) {
        mActivity.toastShort(error)
    }
}
