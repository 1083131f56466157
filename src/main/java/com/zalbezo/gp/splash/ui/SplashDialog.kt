/*
 * Shows a full-screen, non-cancelable dialog that plays a bundled splash video, choosing the
 * landscape or portrait clip by ScreenUtils.isScreenChange. When playback ends the dialog closes;
 * if playback fails, the logo is shown and the dialog closes 1.5 seconds later. The listener
 * overloads also report completion on both paths. A shared counter is raised by every show and
 * dismiss call, and dismiss only closes the dialog once that counter reaches 3.
 */
package com.zalbezo.gp.splash.ui

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.VideoView
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.listener.OnSplashVideoListener
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.ScreenUtils
import com.zalbezo.gp.utils.SingletonHolder

/**
 * @Description:初始启动视频dialog
 */
class SplashDialog(private val activity: Activity) {

    /**
     * Created once per instance, so every show call reconfigures and reuses this same dialog.
     */
    private val mDialog: Dialog = Dialog(activity, R.style.CommonDialogStyle).apply {
        /* 去除标题*/
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }
    /**
     * Shared by show and dismiss. After one show it is 1, a first dismiss makes it 2 and does
     * nothing, and a second dismiss makes it 3 and closes the dialog.
     */
    private var count = 0
    private lateinit var mSplashVideoView: VideoView
    private lateinit var mSplashLogo: ImageView
    private lateinit var mOnSplashVideoListener:OnSplashVideoListener


    fun initUI() {
        val window = mDialog.window
        // The !! throws if the dialog has no window.
        val attributes = window!!.attributes
        /* 弹窗动画样式*/
        attributes.windowAnimations = R.style.DialogAnimation
        /*设置软键盘隐藏并调整布局大小*/
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        /*显示的布局*/
        mDialog.setContentView(R.layout.dialog_video)
        // The back key cannot close the dialog, so it closes only through playback completion, the
        // error timer or dismiss.
        mDialog.setCancelable(false)
        window.decorView.setPadding(0, 0, 0, 0)
        window.setGravity(Gravity.CENTER)
        window.setBackgroundDrawable(null)

        /*全面屏适配*/window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The immersive flags hide the status and navigation bars, and a swipe reveals them only
        // briefly.
        window.decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        // layoutInDisplayCutoutMode exists only from API 28, so the guard keeps older devices from
        // reaching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
        /*初始化view*/
        mSplashVideoView = mDialog.findViewById(R.id.vv_splash)
        mSplashLogo = mDialog.findViewById(R.id.iv_splash_logo)
        //设置播放加载路径
        if (ScreenUtils.isScreenChange(activity)) {
            // The URI combines the package name with the raw resource id, so the clip is read from
            // the app's own resources.
            mSplashVideoView.setVideoURI(Uri.parse("android.resource://" + activity.packageName + "/" + R.raw.logo_land))
        } else {
            mSplashVideoView.setVideoURI(Uri.parse("android.resource://" + activity.packageName + "/" + R.raw.logo_port))
        }
        //VideoView播放置于顶层
        mSplashVideoView.setZOrderOnTop(true)
        //播放
        mSplashVideoView.start()
        //播放完成回调
        mSplashVideoView.setOnCompletionListener {
            mDialog.dismiss()
        }
        //视频播放异常处理
        mSplashVideoView.setOnErrorListener {_, _, _ ->
            mSplashLogo.visibility = View.VISIBLE
            //显示logo后延迟1.5秒关闭弹窗
            val handler = Handler()
            // Handler() binds to the looper of the thread that runs this error callback.
            val runnable = Runnable { mDialog.dismiss() }
            //设置延时时间
            handler.postDelayed(runnable, 1500)
            LogUtil.d("VideoView onError ========")
            //返回true表示错误已处理
            true
        }
    }

    /**
     * Unlike initUI(), this variant sets no fullscreen flags or cutout mode, so system bars may
     * stay visible.
     */
    fun initUI(onSplashVideoListener:OnSplashVideoListener) {
        val window = mDialog.window
        val attributes = window!!.attributes
        /* 弹窗动画样式*/
        attributes.windowAnimations = R.style.DialogAnimation
        /*设置软键盘隐藏并调整布局大小*/
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        /*显示的布局*/
        mDialog.setContentView(R.layout.dialog_video)
        mDialog.setCancelable(false)
        /*初始化view*/
        mSplashVideoView = mDialog.findViewById(R.id.vv_splash)
        mSplashLogo = mDialog.findViewById(R.id.iv_splash_logo)
        //设置播放加载路径
        val screenChange = ScreenUtils.isScreenChange(activity)
        if (screenChange) {
            mSplashVideoView.setVideoURI(Uri.parse("android.resource://" + activity.packageName + "/" + R.raw.logo_land))
        } else {
            mSplashVideoView.setVideoURI(Uri.parse("android.resource://" + activity.packageName + "/" + R.raw.logo_port))
        }
        //VideoView播放置于顶层
        mSplashVideoView.setZOrderOnTop(true)
        //播放
        mSplashVideoView.start()
        //播放完成回调
        mSplashVideoView.setOnCompletionListener {
            mDialog.dismiss()
            LogUtil.d("SplashView onCompletion")
            // The listener is called after the dismiss request, so the caller is notified once the
            // dialog is already closing.
            onSplashVideoListener.onCompletion()

        }
        //视频播放异常处理
        mSplashVideoView.setOnErrorListener {_, _, _ ->
            mSplashLogo.visibility = View.VISIBLE
            //显示logo后延迟1.5秒关闭弹窗并回调
            val handler = Handler()
            val runnable = Runnable {
                mDialog.dismiss()
                LogUtil.d("SplashView onCompletion")
                // The error path reports completion too, so the caller gets the same signal
                // whether or not the video played.
                onSplashVideoListener.onCompletion()
            }
            //设置延时时间
            handler.postDelayed(runnable, 1500)
            LogUtil.d("VideoView onError ========")
            //返回true表示错误已处理
            true

        }
    }


    fun show() {
        // The counter rises even when the dialog is not shown below.
        count++
        initUI()
        //确保宿主页面没有finish掉
        if (!activity.isFinishing) {
            mDialog.show()
        }
    }

    fun show(onSplashVideoListener: OnSplashVideoListener) {
        count++
        mOnSplashVideoListener = onSplashVideoListener
        initUI(onSplashVideoListener)
        //确保宿主页面没有finish掉
        if (!activity.isFinishing) {
            mDialog.show()
        }
    }


    /**
     * 计数达到3次时关闭闪屏
     */
    fun dismiss() {
        // Counting here means a caller must make enough dismiss calls to push the total to 3 after
        // any shows.
        count++
        if (count >= 3) {
            LogUtil.d("SplashView dismiss")
            mDialog.dismiss()
        }
    }


    /**
     * 单例
     */
    companion object : SingletonHolder<SplashDialog, Activity>(::SplashDialog)


}
