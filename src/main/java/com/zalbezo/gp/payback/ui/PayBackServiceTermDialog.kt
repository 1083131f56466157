/*
 * Shows a non-cancelable full-screen dialog that loads a terms page in a WebView, with a progress
 * bar and a close button. The constructor runs initUI, initData and initListener in order. initUI
 * shows the dialog, binds the views, configures the WebView and its clients, and starts loading.
 * The later two attach back-key and close handling to those views. The page is chosen from the
 * language passed in.
 */
package com.zalbezo.gp.payback.ui

import android.content.pm.ApplicationInfo
import android.annotation.TargetApi
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Checkable
import android.widget.ImageView
import android.widget.ProgressBar
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * @Description: Terms of Service
 */
class PayBackServiceTermDialog constructor(
    activity: Activity,
    language: String
) {
    var mActivity: Activity = activity
    lateinit var mDialog: Dialog
    lateinit var mWebView: WebView
    lateinit var mCloseIv: ImageView
    lateinit var mWebPb: ProgressBar
    var mLanguage: String = language
    /**
     * Filled in initUI from mLanguage just before loading.
     */
    var mTermsUrl = ""

    init {
        mDialog = Dialog(mActivity, R.style.CommonDialogStyle)

        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Requested before setContentView on the next line, as Android requires.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_pay_back_service_agreement)
        mDialog.setCancelable(false)

        val param = mDialog.window!!.attributes
        param.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
        mDialog.window!!.attributes = param
        val uiOptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        else View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
        mDialog.window!!.decorView.systemUiVisibility = uiOptions
        mDialog.show()

        mWebView = mDialog.findViewById(R.id.web)
        mCloseIv = mDialog.findViewById(R.id.iv_close)
        mWebPb = mDialog.findViewById(R.id.web_progress)

        // Remote WebView debugging is on only when the app's FLAG_DEBUGGABLE bit is set.
        WebView.setWebContentsDebuggingEnabled((mActivity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        val webSettings = mWebView.settings
        // File access and DOM storage are enabled for the loaded page; caching is off, so each
        // opening fetches the page again.
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE //不加载缓存内容
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        //设置webview自适应屏幕宽度
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)

        mWebView.webViewClient = object : WebViewClient() {
            // Hides the progress bar when a page ends and turns automatic image loading back on if
            // it was off.
            override fun onPageFinished(view: WebView?, url: String?) {
                mWebPb.gone()
                if (!mWebView.settings.loadsImagesAutomatically) {
                    mWebView.settings.loadsImagesAutomatically = true
                }
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                mWebPb.visible()
                super.onPageStarted(view, url, favicon)
            }

            // Shows the bar for in-page navigation too; returning the super result keeps the
            // WebView loading the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                mWebPb.visible()
                return super.shouldOverrideUrlLoading(view, url)
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Each reported load error shows a short network-error toast; the dialog stays
                // open.
                mActivity.toastShort(mActivity.getString(R.string.network_error_text))
                super.onReceivedError(view, request, error)
            }
        }
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Mirrors the WebView load progress, 0 to 100, into the bar.
                mWebPb.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        }

        // Only "zh" picks the tw-region terms; any other language code falls back to the en-region
        // terms.
        if (mLanguage == "zh") {
            mTermsUrl = "https://www.game-publisher.example/home/sdk/regTerms?region=tw"
        } else {
            mTermsUrl = "https://www.game-publisher.example/home/sdk/regTerms?region=en"
        }
        LogUtil.d("payBackTerms url:$mTermsUrl")
        mWebView.loadUrl(mTermsUrl)
    }

    fun initData() {
        // Acts only on a non-repeated back key release. It steps back in WebView history while
        // there is any, and dismisses the dialog once none is left. Returning false leaves the
        // event to default handling, which does not cancel this non-cancelable dialog.
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
                if (event.repeatCount == 0 && event.action == KeyEvent.ACTION_UP) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack() // goBack()表示返回WebView的上一页面
                    } else {
                        if (event.action == KeyEvent.ACTION_UP) {
                            mDialog.dismiss()
                        }
                    }
                }
            }
            false
        }
    }

    fun initListener() {
        mCloseIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentTimeMillis = System.currentTimeMillis()
                val delta = currentTimeMillis - v.getLastClickTime()
                // Uses the same 800 ms debounce as the other dialog: a tap within 800 ms of the
                // last accepted one is dropped unless the view is Checkable; otherwise the dialog
                // closes.
                if (delta > 800 || v is Checkable) {
                    v.setLastClickTime(currentTimeMillis)
                    mDialog.dismiss()
                }
            }
        })
    }
}
