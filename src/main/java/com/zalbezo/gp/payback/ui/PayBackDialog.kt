/*
 * Shows a non-cancelable, full-screen list of orders still owed and lets the player repay one
 * through EyouGmPayV6, with later, customer-service and terms buttons. The constructor builds the
 * Dialog, then runs initUI, initData and initListener in that order. initUI inflates the layout,
 * binds the lateinit views and shows the dialog, so the other two, which use those views, must
 * come after it. A row's pay-back tap passes that row's order fields and the stored server, role
 * and uid to googlePayBack. On success the dialog closes and a new EyouPayBack is built with the
 * same ids.
 */
package com.zalbezo.gp.payback.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.PayBackListResultItem
import com.zalbezo.gp.googlepay.EyouGmPayV6
import com.zalbezo.gp.im.EyouIM
import com.zalbezo.gp.listener.OnGooglePayListener
import com.zalbezo.gp.payback.EyouPayBack
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.ScreenUtils
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import java.util.Locale

/**
 * @Description: Pay Back Dialog
 */
class PayBackDialog(
    activity: Activity,
    serverId: String,
    roleId: String,
    sdkUid: String,
    limitTime: String,
    data: MutableList<PayBackListResultItem>
) {
    var mActivity: Activity = activity
    /**
     * Created in init before initUI; all lateinit views below are assigned in initUI from the
     * inflated layout.
     */
    lateinit var mDialog: Dialog
    lateinit var mPackBackLaterTv: TextView
    lateinit var mServiceAgreementTv: TextView
    lateinit var mCustomerIv: ImageView
    lateinit var mPayPackRv: RecyclerView
    lateinit var mPayBackHourTv: TextView

    var mServerId: String = serverId
    var mSdkUid: String = sdkUid
    var mRoleId: String = roleId
    var mLimitTime: String = limitTime

    /**
     * Backs the list rows; child-click positions index this list, so it must stay the same list
     * handed to the adapter.
     */
    var mData: MutableList<PayBackListResultItem> = data
    var mAdapter: PayBackAdapter = PayBackAdapter()

    init {
        mDialog = Dialog(mActivity, R.style.CommonDialogStyle)

        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Must stay before setContentView below, since Android rejects feature requests after
        // content is added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val param = mDialog.window!!.attributes
        param.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        mDialog.window!!.attributes = param
        // On KITKAT and later, IMMERSIVE_STICKY lets bars revealed by a swipe hide again; older
        // versions use LOW_PROFILE instead.
        val uiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        else View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
        mDialog.window!!.decorView.systemUiVisibility = uiOptions

        // A true result from ScreenUtils.isScreenChange selects the landscape layout; otherwise
        // the portrait one is used.
        if (ScreenUtils.isScreenChange(mActivity)) {
            mDialog.setContentView(R.layout.dialog_pay_back_lands)
        } else {
            mDialog.setContentView(R.layout.dialog_pay_back_port)
        }

        mPackBackLaterTv = mDialog.findViewById(R.id.tv_pay_back_later)
        mServiceAgreementTv = mDialog.findViewById(R.id.tv_service_agreement)
        mCustomerIv = mDialog.findViewById(R.id.iv_pay_pack_customer)
        mPayPackRv = mDialog.findViewById(R.id.lv_pay_pack_list)
        mPayBackHourTv = mDialog.findViewById(R.id.pay_back_tips_content_one_tv)

        // With a limit time, the tip is built from the before and after strings around it;
        // otherwise a fixed tip is shown. For example, limit "48" in English gives "<before> 48
        // <after>".
        val isLimitTimeEmpty = StringUtils.isNullOrEmpty(mLimitTime)
        if (!isLimitTimeEmpty) {
            val language = Locale.getDefault().language
            // Thai joins the parts with no spaces; Arabic swaps the order to after, limit, before.
            if (language == "th") {
                mPayBackHourTv.text =
                    "${mActivity.getText(R.string.pay_back_tips_content_one_before_text)}$mLimitTime${
                        mActivity.getText(R.string.pay_back_tips_content_one_after_text)
                    }"
            } else if (language == "ar") {
                mPayBackHourTv.text =
                    "${mActivity.getText(R.string.pay_back_tips_content_one_after_text)} $mLimitTime ${
                        mActivity.getText(R.string.pay_back_tips_content_one_before_text)
                    }"
            } else {
                mPayBackHourTv.text =
                    "${mActivity.getText(R.string.pay_back_tips_content_one_before_text)} $mLimitTime ${
                        mActivity.getText(R.string.pay_back_tips_content_one_after_text)
                    }"
            }
        } else {
            mPayBackHourTv.text = mActivity.getText(R.string.pay_back_tips_content_one_text)
        }

        // Not cancelable, so the back key does nothing by default; the key listener in initData
        // dismisses the dialog explicitly.
        mDialog.setCancelable(false)
        mDialog.show()
    }

    fun initData() {
        mPayPackRv.layoutManager = LinearLayoutManager(mActivity)
        mPayPackRv.setAdapter(mAdapter)
        mAdapter.setNewInstance(mData)
        // Dismisses on any back event with no repeat, then returns false so the event still goes
        // on to default handling.
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
                if (event.repeatCount == 0) {
                    mDialog.dismiss()
                }
            }
            false
        }

        mAdapter.addChildClickViewIds(R.id.tv_pay_back_operation)
        // Only the operation view is registered for child clicks, so the when has a single branch.
        // The row's sku, order id, amount and currency go to googlePayBack, while the product name
        // is only logged.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_pay_back_operation -> {
                    val productName = mData[position].product.toString()
                    val sku = mData[position].sku.toString()
                    val orderId = mData[position].orderId.toString()
                    val amount = mData[position].amount.toString()
                    val currency = mData[position].currency.toString()
                    LogUtil.d("position:$position")
                    LogUtil.d("sku:$sku")
                    LogUtil.d("orderId:$orderId")
                    LogUtil.d("amount:$amount")
                    LogUtil.d("currency:$currency")
                    LogUtil.d("productName:$productName")

                    EyouGmPayV6.getInstance(mActivity)
                        .googlePayBack(mServerId, mRoleId, mSdkUid, sku, orderId, amount, currency)
                }
            }
        }

        // Sets the pay listener on the instance from EyouGmPayV6.getInstance. On success this
        // dialog closes and a new EyouPayBack is created; on failure only a log line is written.
        EyouGmPayV6.getInstance(mActivity).setOnGooglePayListener(object : OnGooglePayListener {
            override fun onSuccess() {
                LogUtil.d("GooglePayBack Success")
                mDialog.dismiss()
                EyouPayBack(mActivity, mServerId, mRoleId, mSdkUid)
            }

            override fun onFaile() {
                LogUtil.d("GooglePayBack Error")
            }
        })
    }

    fun initListener() {
        // "Later" just closes the dialog with no other call.
        mPackBackLaterTv.setOnClickListener {
            mDialog.dismiss()
        }

        mCustomerIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A tap within 800 ms of the view's last accepted tap is ignored, unless the view
                // is Checkable. Ignored taps don't update the stored time, so with taps at 0, 500
                // and 900 ms, the first and third go through.
                val currentTimeMillis = System.currentTimeMillis()
                val delta = currentTimeMillis - v.getLastClickTime()
                if (delta > 800 || v is Checkable) {
                    v.setLastClickTime(currentTimeMillis)
                    //to customer service
                    EyouIM.getInstance(mActivity).getCustomerToken(
                        mServerId,
                        mRoleId, mSdkUid
                    )
                }
            }
        })

        mServiceAgreementTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Uses the same 800 ms debounce as the customer button; an accepted tap opens a
                // new terms dialog for the device's current language.
                val currentTimeMillis = System.currentTimeMillis()
                val delta = currentTimeMillis - v.getLastClickTime()
                if (delta > 800 || v is Checkable) {
                    v.setLastClickTime(currentTimeMillis)
                    //to terms of service
                    PayBackServiceTermDialog(mActivity, Locale.getDefault().language)
                }
            }
        })
    }
}
