/*
 * Shows a full-screen dialog that can't be cancelled the usual way, with a banner image and two
 * buttons, each asking the server to run one action on a purchase. The constructor makes the
 * dialog, loading view and controller, then runs initUI, initData and initListener in that order.
 * Button taps go to FreePurchaseController with this object as listener, and the controller
 * reports loading state and the outcome back through the overrides. A success writes two status
 * flags to shared preferences and shows a prompt, while a failure only shows a prompt.
 */
package com.zalbezo.gp.freepurchase.ui

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.singleClick
import com.zalbezo.gp.freepurchase.callback.OnRequestFreePurchaseActionListener
import com.zalbezo.gp.freepurchase.controller.FreePurchaseController
import com.zalbezo.gp.model.PayParam
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.ScreenUtils
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.widget.CommonDialog
import com.zalbezo.gp.widget.LoadingView
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType

class FreePurchaseActionDialog(
    activity: Activity,
    bannerUrl: String,
    payParam: PayParam
) : OnRequestFreePurchaseActionListener {

    /**
     * Action codes sent with the request and matched again in onSuccess and onError, where any
     * other code shows nothing.
     */
    private val REFUND_ACTION = "1"
    private val GIFTBACK_ACTION = "2"

    private var mActivity: Activity
    private var mDialog: Dialog

    private lateinit var mCloseIv: ImageView
    private lateinit var mActivityInfoIv: ImageView
    private lateinit var mRefundTv: TextView
    private var mBannerUrl: String
    private var mPayParam: PayParam

    private lateinit var mImageLoader: ImageLoader
    private lateinit var mOptions: DisplayImageOptions
    private var mLoadingView: LoadingView
    private lateinit var mGiftReceivedTv: TextView
    private var mController: FreePurchaseController

    /**
     * The order matters because initData and initListener read lateinit views and loader fields
     * that only initUI assigns, so calling them first would throw.
     */
    init {
        mActivity = activity
        mBannerUrl = bannerUrl
        mPayParam = payParam
        mDialog = Dialog(mActivity, R.style.CommonDialogStyle)
        mLoadingView = LoadingView(mActivity)
        mController = FreePurchaseController()
        initUI()
        initData()
        initListener()
    }

    /**
     * Ends by showing the dialog, so it is already on screen when the constructor returns.
     */
    fun initUI() {
        val window: Window = mDialog.getWindow()!!
        window.getAttributes().windowAnimations =
            R.style.DialogAnimation // 添加动画
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        // This must come before setContentView further down, because Android rejects window
        // features requested after content is set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val params = window.getAttributes()
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        window.setAttributes(params)

        // On KitKat and later, sticky immersive mode is used; older versions get low-profile mode.
        // The layout flags added after that let the content extend under the hidden system bars.
        var uiOption = 0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption = uiOption or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            uiOption = uiOption or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        uiOption = uiOption or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        uiOption = uiOption or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        uiOption = uiOption or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        uiOption = uiOption or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        uiOption = uiOption or View.SYSTEM_UI_FLAG_FULLSCREEN
        window.decorView.systemUiVisibility = uiOption

        // Picks the landscape or portrait layout; both layouts must define the four view ids
        // looked up below.
        if (ScreenUtils.isScreenChange(mActivity)) {
            mDialog.setContentView(R.layout.dialog_free_purchase_refund_lands)
        } else {
            mDialog.setContentView(R.layout.dialog_free_purchase_refund_port)
        }

        mCloseIv = mDialog.findViewById(R.id.iv_close)
        mActivityInfoIv = mDialog.findViewById(R.id.iv_activity_info)
        mRefundTv = mDialog.findViewById(R.id.tv_refund)
        mGiftReceivedTv = mDialog.findViewById(R.id.tv_gift_received)

        // Blocks dismissal by the back key and by touches outside the dialog; initData brings back
        // a back-key close through a key listener.
        mDialog.setCancelable(false)
        val config = ImageLoaderConfiguration.Builder(mActivity)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .discCacheFileNameGenerator(Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .writeDebugLogs()
            .build()

        // Sets up the shared ImageLoader singleton before initData calls displayImage.
        ImageLoader.getInstance().init(config)
        mImageLoader = ImageLoader.getInstance()
        // Keeps the banner in memory and disk caches and applies its EXIF orientation.
        mOptions = DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .build()

        mDialog.show()
    }

    fun initData() {
        mImageLoader.displayImage(mBannerUrl, mActivityInfoIv, mOptions)

        // Only the first back-key event with repeatCount 0 closes the dialog, so holding the key
        // does not fire repeatedly. Returning false leaves the event unconsumed.
        mDialog.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event != null && event.repeatCount == 0) {
                    mDialog.dismiss()
                }
            }
            false
        }
    }

    fun initListener() {
        //退款/查看我的礼包
        mCloseIv.setOnClickListener {
            // Closing makes no server request.
            mDialog.dismiss()
        }

        // Passing this as the listener routes loading state and results to the overrides below.
        // The dialog stays open after either action. The game's order id stands for the purchase.
        mGiftReceivedTv.singleClick {
            mController.getFreePurchaseAction(mActivity, mPayParam.serverId, mPayParam.roleid, mPayParam.sdkuid, mPayParam.cpOrderId, GIFTBACK_ACTION, this)
        }
        mRefundTv.singleClick {
            mController.getFreePurchaseAction(mActivity, mPayParam.serverId, mPayParam.roleid, mPayParam.sdkuid, mPayParam.cpOrderId, REFUND_ACTION, this)
        }
    }

    /**
     * The controller calls this and dismissLoading around its request.
     */
    override fun showLoading() {
        mLoadingView.show()
    }

    override fun dismissLoading() {
        mLoadingView.dismiss()
    }

    /**
     * A refund success writes refundStatus "2" and giftPackStatus "0", and a gift success writes
     * the reverse, so after either case the two keys hold opposite values. The prompt's button
     * only closes the prompt.
     */
    override fun onSuccess(action: String) {
        if (action == REFUND_ACTION) {
            LogUtil.d("refund Success")
            SpUtils.putSpValue(mActivity, "refundStatus", "2");
            SpUtils.putSpValue(mActivity, "giftPackStatus", "0")
            val refundTips = CommonDialog.Builder(mActivity)
                .setMessage(mActivity.getString(R.string.refund_success_text))
                .setMessageColor(Color.BLACK)
                .setPositiveButton(R.string.confirm_text) { dialog, _ -> dialog.dismiss() }.create()
            refundTips.show()
        } else if (action == GIFTBACK_ACTION){
            LogUtil.d("giftBack Receive Success")
            SpUtils.putSpValue(mActivity, "refundStatus", "0");
            SpUtils.putSpValue(mActivity, "giftPackStatus", "2")

            val giftBackTips = CommonDialog.Builder(mActivity)
                .setMessage(mActivity.getString(R.string.giftback_has_received_text))
                .setMessageColor(Color.BLACK)
                .setPositiveButton(R.string.confirm_text) { dialog, _ -> dialog.dismiss() }.create()
            giftBackTips.show()
        }
    }

    /**
     * The error text is ignored. A fixed message for the action is shown, and the stored status
     * flags keep their earlier values.
     */
    override fun onError(action: String,error: String) {
        if (action == REFUND_ACTION) {
            val refundTips = CommonDialog.Builder(mActivity)
                .setMessage(mActivity.getString(R.string.refund_fail_text))
                .setMessageColor(Color.BLACK)
                .setPositiveButton(
                    R.string.confirm_text,
                ) { dialog, _ -> dialog.dismiss() }.create()
            refundTips.show()
        } else if (action == GIFTBACK_ACTION){
            val giftBackTips = CommonDialog.Builder(mActivity)
                .setMessage(mActivity.getString(R.string.giftback_fail_text))
                .setMessageColor(Color.BLACK)
                .setPositiveButton(
                    R.string.confirm_text,
                ) { dialog, _ -> dialog.dismiss() }.create()
            giftBackTips.show()
        }

    }

}
