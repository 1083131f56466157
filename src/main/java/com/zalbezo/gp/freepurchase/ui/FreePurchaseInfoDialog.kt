/*
 * Shows a modal promotional dialog with a banner image, a close button and a pay button, and
 * starts a Google Play purchase from it. Construction runs initUI, initData and initListener in
 * that order. initUI picks a landscape or portrait layout, looks up the views, sets up the shared
 * ImageLoader and shows the dialog. The pay button reads shared-preference flags to choose between
 * starting a payment through EyouGmPayV6 and showing a purchased notice. On payment success it
 * hands the same PayParam to EyouFreePurchase to reload the free purchase information.
 */
package com.zalbezo.gp.freepurchase.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.freepurchase.EyouFreePurchase
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.googlepay.EyouGmPayV6
import com.zalbezo.gp.listener.OnGooglePayListener
import com.zalbezo.gp.listener.OnPayDialogListener
import com.zalbezo.gp.model.PayParam
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.ScreenUtils
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.lastClickTime
import com.zalbezo.gp.widget.CommonDialog
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType

/**
 * Holds one Dialog for its whole lifetime; the constructor builds, fills and shows it, so callers
 * only need to construct an instance.
 */
@SuppressLint("ResourceType")
class FreePurchaseInfoDialog constructor(activity: Activity, bannerUrl: String, payParam: PayParam){

    private var mActivity: Activity = activity
    private var mBannerUrl: String = bannerUrl

    private val mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)

    private var mPayParam: PayParam = payParam

    private lateinit var mCloseIv:ImageView
    private lateinit var mActivityInfoIv:ImageView

    private lateinit var mPayTv:TextView

    private lateinit var mImageLoader: ImageLoader
    private lateinit var mOptions: DisplayImageOptions

    /**
     * initUI must run first because it assigns the lateinit views and mImageLoader that initData
     * and initListener read; any other order throws UninitializedPropertyAccessException.
     */
    init {
        mDialog?.let {
            initUI()
            initData()
            initListener()
        }
    }

    fun initUI() {

        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // This runs before setContentView below, which Android requires for window features.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val lp = mDialog.window!!.attributes
        lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        // Assigning the attributes back is what applies the flags set on lp to the window.
        mDialog.window!!.attributes = lp
        // 当前页面API大于18时，才允许使用
        var uiOptions = 1799/*以前隐藏导航栏的方式*/

        // The decor view flags are chosen by platform level, and the KitKat value replaces the
        // older one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 'View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY: hide navigation bars - compatibility: building API level is lower thatn 19, use magic number 4096'
            // 大于19时的隐藏方式
            uiOptions = 5894
        }
        mDialog.window!!.decorView.systemUiVisibility = uiOptions

        // isScreenChange selects the landscape layout, otherwise the portrait one; both layouts
        // must provide iv_close, iv_activity_info and tv_pay for the lookups below.
        if (ScreenUtils.isScreenChange(mActivity)){
            mDialog.setContentView(R.layout.dialog_free_purchase_info_lands)
        }else{
            mDialog.setContentView(R.layout.dialog_free_purchase_info_port)
        }


        mCloseIv = mDialog.findViewById<ImageView>(R.id.iv_close)

        mActivityInfoIv = mDialog.findViewById<ImageView>(R.id.iv_activity_info)

        mPayTv = mDialog.findViewById<TextView>(R.id.tv_pay)


        // 设置弹窗不能被返回键取消
        mDialog.setCancelable(false)
        // 初始化ImageLoader
        val config = ImageLoaderConfiguration.Builder(mActivity)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(Md5FileNameGenerator()) // 保存的文件名
            .tasksProcessingOrder(QueueProcessingType.LIFO) // 将图片下到本地时的顺序
            .writeDebugLogs() //输出调试信息
            .build()

        // Initialises the process-wide ImageLoader singleton with this config before mImageLoader
        // takes that same instance.
        ImageLoader.getInstance().init(config)

        mImageLoader = ImageLoader.getInstance()
        mOptions = DisplayImageOptions.Builder()
            .cacheInMemory(true) // 加载过的图片缓存到内存
            .cacheOnDisc(true) // 加载过的图片缓存到sdcard
            .considerExifParams(true) // 考虑图片的exif参数
            .build()

        // The dialog is shown here, before initData starts loading the banner into it.
        mDialog.show()

    }

    fun initData() {
        // Loads the banner asynchronously; with mOptions the image is kept in the memory and disk
        // caches for later dialogs.
        mImageLoader.displayImage(mBannerUrl, mActivityInfoIv, mOptions)

        // Only the first BACK event, with repeatCount 0, dismisses the dialog, so a held key does
        // not act twice; this works despite setCancelable(false). Returning false leaves the event
        // unconsumed.
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0
            ) {
                mDialog.dismiss()
            }
            false
        }
    }

    fun initListener() {
        mCloseIv.setOnClickListener{
            mDialog.dismiss()
        }

        mPayTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTimeMillis = System.currentTimeMillis()
                // Taps within 800 ms of the last accepted one are dropped: with a last tap at 1000
                // and this one at 1500 the gap is 500 and nothing happens, while 1900 gives 900
                // and proceeds. A Checkable view bypasses the interval.
                if (currentTimeMillis - mPayTv.lastClickTime > 800 || mPayTv is Checkable) {
                    mPayTv.lastClickTime = currentTimeMillis
                    // Unset statuses read as "0", so a first tap starts a payment. Once the action
                    // dialog has refunded or given the gift ("2"), "1" shows the purchased tip.
                    var purchaseStatus = if (SpUtils.getSpValue(mActivity, "refundStatus", "0") == "2" ||
                        SpUtils.getSpValue(mActivity, "giftPackStatus", "0") == "2") "1" else "0"

                    LogUtil.d("purchaseStatus:$purchaseStatus")
                    // Marks the purchase as a Google billing one; onSuccess reads this flag back
                    // before refreshing.
                    SpUtils.putSpValue(mActivity, "isGoogleBilling", "1")
                    when(purchaseStatus){

                        "0"->{
                            // Starts the purchase; on success this dialog closes and, while
                            // isGoogleBilling is still 1, EyouFreePurchase reloads the info for
                            // the same PayParam. A failure is only logged, and the dialog stays
                            // open.
                            eyouPay(mActivity, mPayParam)
                            // 注册支付结果的监听事件
                            EyouGmPayV6.getInstance(mActivity).setOnGooglePayListener(object :
                                OnGooglePayListener {
                                override fun onSuccess() {
                                    LogUtil.d("Zero google pay success")
                                    // 刷新UI
                                    mDialog.dismiss()
                                    var isGoogleBilling = SpUtils.getSpValue(mActivity, "isGoogleBilling", "0").toString()
                                    LogUtil.d("IS_GOOGLE_BILLING:$isGoogleBilling")
                                    if (isGoogleBilling == "1"){
                                        EyouFreePurchase.getInstance(mActivity).getFreePurchaseInfo(mPayParam)
                                    }
                                }

                                override fun onFaile() {
                                    LogUtil.d("Zero google pay fail")
                                }
                            })
                        }

                        "1"->{
                            // Shows a single-button notice whose confirm button only dismisses
                            // that notice; this dialog stays open.
                            val builder = CommonDialog.Builder(mActivity)
                            val message: String = mActivity.getString(R.string.purchased_tip_text)
                            builder.setMessage(message).setMessageColor(Color.BLACK)
                                .setPositiveButton(R.string.confirm_text, DialogInterface.OnClickListener { dialog, _ ->
                                    dialog.dismiss()
                                })
                                .create()
                                .show()
                        }

                    }

                }
            }

        })
    }

    /**
     * 执行支付操作
     */
    fun eyouPay(activity: Activity, payParam: PayParam) {
        // An invalid PayParam stops here with a toast, so neither tracking nor billing runs.
        if (!payParam.checkParam()) {
            activity.toastShort("payParam is null")
            return
        }

        val currency = activity.getString(R.string.currency_code)
        // Tracking is sent with the currency code from resources and the payment amount before the
        // billing flow starts.
        LaunchMonitor.getInstance(activity).payPreTrack(currency, payParam.amount)
        // Billing is launched on the UI thread; the pay dialog's close callback does nothing.
        activity.runOnUiThread {
            // 充值弹窗初始化
            EyouGmPayV6.getInstance(activity)
                .googlePay(payParam, object : OnPayDialogListener {
                    override fun onclose() {

                    }
                })

        }
    }


}
