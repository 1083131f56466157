/*
 * Builds and immediately shows a full-screen, non-cancelable dialog with a close icon and two
 * Facebook entries: one opens a link and one shares it. The constructor runs initUI, initData and
 * initListener in that order, so the dialog is already on screen before the key and click handlers
 * are attached. Each entry stores its action in mType and asks FloatController for the link,
 * passing this dialog as the OnRequestFBLinkListener. onGetFBLinkSuccess then reads mType to
 * decide whether the returned URL is shared or opened.
 */
package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.callback.EyouCallback
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.floats.callback.OnRequestFBLinkListener
import com.zalbezo.gp.floats.controller.FloatController
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.utils.StringUtils
import com.zalbezo.gp.ext.singleClick
import com.zalbezo.gp.widget.LoadingView

/**
 * 悬浮窗FaceBook弹窗.
 */
class FloatFBDialog(activity: Activity) : OnRequestFBLinkListener {
    val mActivity: Activity = activity
    /**
     * Action applied when a link arrives. It starts equal to mFBOpen, and each tap overwrites it,
     * so the most recent tap decides what a later response does.
     */
    var mType = "1"
    var mDialog: Dialog = Dialog(mActivity, R.style.CommonDialogStyle)

    var mController: FloatController = FloatController()
    lateinit var mCloseFBIv: ImageView
    lateinit var mFBRL: RelativeLayout
    lateinit var mShareRL: RelativeLayout
    var mLoadingView: LoadingView
    /**
     * Marker values compared with mType: "0" selects sharing and "1" selects opening.
     */
    var mFBShare = "0"
    var mFBOpen = "1"

    init {
        mLoadingView = LoadingView(mActivity)
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        val dialogWindow: Window = mDialog.window!!
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        lp.windowAnimations = R.style.DialogAnimation
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Window features have to be requested before setContentView adds content, because Android
        // rejects the request after that point.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_float_fb)
        //（false:点击窗口外部不关闭当前窗口；true:点击窗口外部关闭当前窗口）
        mDialog.setCancelable(false)

        //隐藏状态栏和底部虚拟按键
        val params = mDialog.window!!.attributes
        params.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        mDialog.window!!.attributes = params
        // IMMERSIVE_STICKY only exists from KitKat on. Older devices get the same layout and hide
        // flags with LOW_PROFILE in its place.
        val flags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        mDialog.window!!.decorView.systemUiVisibility = flags

        // These lookups depend on the layout set above and would find nothing before
        // setContentView.
        mCloseFBIv = mDialog.findViewById(R.id.iv_close)
        mFBRL = mDialog.findViewById(R.id.fb_rl)
        mShareRL = mDialog.findViewById(R.id.share_rl)

        // The dialog becomes visible here, inside the constructor.
        mDialog.show()
    }

    fun initData() {
        //点击自身返回键的处理
        mDialog.setOnKeyListener { dialogInterface, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
                // Only the first event of a press has repeatCount 0, so holding the key does not
                // repeat the dismiss. Returning false leaves the event unconsumed.
                if (event.repeatCount == 0) {
                    mDialog.dismiss()
                }
            }
            false
        }
    }

    fun initListener() {
        mCloseFBIv.singleClick {
            mDialog.dismiss()
        }
        mFBRL.singleClick {
            // mType is set before the request because the success callback reads it to pick its
            // branch.
            mType = mFBOpen
            mController.getFloatFBLink(mActivity, this)
        }
        mShareRL.singleClick {
            mType = mFBShare
            mController.getFloatFBLink(mActivity, this)
        }
    }

    override fun onGetFBLinkSuccess(sharePic: String, content: String, fbUrl: String) {
        // A null or empty fbUrl makes either branch return without feedback. Any other mType value
        // does nothing.
        if (mType == mFBShare) {
            //分享
            if (StringUtils.isNullOrEmpty(fbUrl)) {
                return
            }
            FacebookManager.shareFacebook(mActivity, fbUrl, object : EyouCallback<Boolean> {
                override fun onSuccess(shareResult: Boolean) {

                }

                // A failed share is shown as a short toast containing FacebookManager's message.
                override fun onFailure(msg: String) {
                    mActivity.toastShort(msg)
                }

            })
        } else if (mType == mFBOpen) {
            //跳转
            if (StringUtils.isNullOrEmpty(fbUrl)) {
                return
            }
            FacebookManager.openFacebookApp(mActivity, fbUrl)
        }
    }

    override fun onGetFBLinkError(error: String) {

    }
}
