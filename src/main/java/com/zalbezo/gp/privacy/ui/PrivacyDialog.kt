/*
 * Shows a non-cancelable dialog with a WebView that loads either a terms-of-service or a privacy
 * page, picking the region from the currency_code resource. The constructor runs initUI, which
 * shows the dialog, binds the lateinit views, installs the web clients and settings, and starts
 * the load. It then runs initData for back-key handling and initListener for the close and retry
 * buttons. The WebViewClient callbacks share the isErrorPage flag. At the end of each load, that
 * flag decides whether the content layout or the network-error layout is visible.
 */
package com.zalbezo.gp.privacy.ui

import android.content.pm.ApplicationInfo
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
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
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastLong
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.NetWorkUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime

/**
 * 根据不同的type加载不同的web页面;例如用户使用service,privacy时
 *
 */
class PrivacyDialog(activity: Activity, type: String) {

    var mDialog: Dialog
    var mActivity: Activity
    var mType: String
    var mUrl = ""
    lateinit var mWebView: WebView
    lateinit var mCloseIv: ImageView
    lateinit var mWebPb: ProgressBar
    lateinit var mPrivacyLL: LinearLayout
    //网络异常情况布局
    lateinit var mNetErrorRL: RelativeLayout
    //网络异常时的关闭按钮
    lateinit var mCloseWebIv: ImageView
    //当前webview是否处于异常
    var isErrorPage = false


    /**
     * The order matters because initData and initListener use lateinit views that initUI assigns
     * first. Run in another order, they would throw UninitializedPropertyAccessException.
     */
    init {
        this.mActivity = activity
        this.mType = type
        mDialog = Dialog(mActivity, R.style.CommonDialogStyle)
        initUI()
        initData()
        initListener()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Android requires requestWindowFeature to be called before setContentView, or it throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_privacy)
        // Since the dialog is not cancelable, the system's back handling never dismisses it.
        // Closing happens only through the key listener or the close buttons.
        mDialog.setCancelable(false)
        mDialog.show()
        mWebView = mDialog.findViewById(R.id.web)
        mCloseIv = mDialog.findViewById(R.id.iv_close)
        mWebPb = mDialog.findViewById(R.id.web_progress)
        mPrivacyLL = mDialog.findViewById(R.id.privacy_ll)
        mNetErrorRL = mDialog.findViewById(R.id.net_error_rl)
        mCloseWebIv = mDialog.findViewById(R.id.iv_close_net_error)

        //开启 调试模式
        WebView.setWebContentsDebuggingEnabled((mActivity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        mWebView.requestFocusFromTouch()
        mWebView.webViewClient = object : WebViewClient() {
            // Only a main-frame error gets here. It swaps in the error layout and sets
            // isErrorPage, so the onPageFinished that follows keeps the error layout rather than
            // showing empty content.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // A failed image or other sub-resource leaves the page shown.
                if (request?.isForMainFrame == false) return
                toastShort(mActivity, mActivity.getString(R.string.network_error_text))
                mPrivacyLL.gone()
                mNetErrorRL.visible()
                isErrorPage = true
                super.onReceivedError(view, request, error)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                mWebPb.gone()
                if (!mWebView.settings.loadsImagesAutomatically) {
                    mWebView.settings.loadsImagesAutomatically = true
                }
                // Trace of a failed load: onPageStarted sets the flag to false, onReceivedError
                // sets it to true, and this branch then shows the error layout. With no error, the
                // flag stays false and the content layout appears.
                if (isErrorPage.not()) {
                    LogUtil.d("onPageFinished normal")
                    mNetErrorRL.gone()
                    mPrivacyLL.visible()
                    isErrorPage = false
                } else {
                    LogUtil.d("onPageFinished netError")
                    mPrivacyLL.gone()
                    mNetErrorRL.visible()
                    isErrorPage = true
                }
                super.onPageFinished(view, url)
            }

            // Each load begins with both layouts hidden and only the progress bar showing.
            // Clearing the flag here means an earlier error does not carry over to this page.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                mWebPb.visible()
                mPrivacyLL.gone()
                mNetErrorRL.gone()
                isErrorPage = false
                super.onPageStarted(view, url, favicon)
            }

            // Every link is loaded inside this same WebView and shows the progress bar. Returning
            // true tells the WebView that the navigation has been handled.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                mWebPb.visible()
                view!!.loadUrl(url!!)
                return true
            }

        }
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // newProgress runs from 0 to 100 and drives the bar directly.
                mWebPb.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        }

        //设置需要的webSetting
        val webSettings = mWebView.settings
        //允许文件存取
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        // Pages are always fetched from the network and never from the cache. Opening the dialog
        // offline therefore leads straight to the error layout.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        //关于布局
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        // Together with loadWithOverviewMode, this fits wide pages to the screen width.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        webSettings.javaScriptEnabled = true
        // An instance of the inner JavaScriptInterface is exposed to page scripts under the name
        // android.
        mWebView.addJavascriptInterface(JavaScriptInterface(), "android")
        //根据mType加载不同的url
        val currencyCode = mActivity.getString(R.string.currency_code)
        // For example, currency_code "TWD" with type "privacy" selects the privacyPolicy URL with
        // region=tw, and any other currency uses region=en. A type other than "service" or
        // "privacy" leaves mUrl at its initial value.
        if (currencyCode == "TWD") {
            when {
                mType == "service" -> {
                    mUrl = "https://www.game-vendor.example/home/sdk/regTerms?region=tw"
                    LogUtil.d("services url:$mUrl")
                }
                mType == "privacy" -> {
                    mUrl = "https://www.game-vendor.example/home/sdk/privacyPolicy?region=tw"
                    LogUtil.d("privacy url:$mUrl")
                }
            }
        } else {
            when {
                mType == "service" -> {
                    mUrl = "https://www.game-vendor.example/home/sdk/regTerms?region=en"
                    LogUtil.d("services url:$mUrl")

                }
                mType == "privacy" -> {
                    mUrl = "https://www.game-vendor.example/home/sdk/privacyPolicy?region=en"
                    LogUtil.d("privacy url:$mUrl")
                }

            }
        }
        mWebView.loadUrl(mUrl)
    }

    fun initData() {
        // The listener returns false, so the event still goes on to the dialog. Because the dialog
        // is not cancelable, that does not dismiss it.
        mDialog.setOnKeyListener { dialog: DialogInterface?, keyCode: Int, event: KeyEvent? ->
            //如果返回键按下
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null) {
                // repeatCount 0 ignores auto-repeat while the key is held. Each press acts once, on
                // key release: back in the history, or closing the dialog when there is none.
                if (event.repeatCount == 0 && event.action == KeyEvent.ACTION_UP) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack()
                    } else {
                        // The WebView is torn down before the dialog is dismissed, and the dialog
                        // is not reused afterwards.
                        mWebView.removeAllViews()
                        mWebView.destroy()
                        mDialog.dismiss()
                    }
                }
            }
            // 返回true则不执行系统后续动作
            return@setOnKeyListener false
        }
    }


    fun initListener() {
        // The top close button reloads the page, clears and destroys the WebView, then dismisses
        // the dialog, all posted to the UI thread.
        mCloseIv.setOnClickListener {
            mActivity.runOnUiThread {
                mWebView.reload()
                mWebView.removeAllViews()
                mWebView.destroy()
                mDialog.dismiss()
            }
        }
        mNetErrorRL.setOnClickListener(View.OnClickListener {
            val currentTime = System.currentTimeMillis()
            // Taps on the error layout are throttled to one per 800 ms. For example, a tap at
            // t=1000 is stored, one at 1500 is ignored (500 ≤ 800), and one at 1900 is accepted
            // (900 > 800). A Checkable view is never throttled.
            if (currentTime - mNetErrorRL.getLastClickTime() > 800 || mNetErrorRL is Checkable) {
                mNetErrorRL.setLastClickTime(currentTime)
            } else {
                return@OnClickListener
            }
            if (NetWorkUtils.isNetWorkAvailable(mActivity)) {
                // The reload's onPageStarted sets this back to false. Which layout ends up shown
                // therefore depends on whether onReceivedError fires during the reload.
                isErrorPage = true
                mWebView.reload()
                toastLong(mActivity, mActivity.getString(R.string.com_facebook_loading))
            } else {
                toastLong(mActivity, mActivity.getString(R.string.network_error_text))
            }
        })
        // The error layout's close button dismisses the dialog first and then reloads and destroys
        // the WebView, which is the reverse order from mCloseIv.
        mCloseWebIv.setOnClickListener {
            mActivity.runOnUiThread {
                LogUtil.d("EyouBBSDialog closeView")
                mDialog.dismiss()
                mWebView.reload()
                mWebView.removeAllViews()
                mWebView.destroy()
            }
        }
    }


    /**
     * Being inner, each instance keeps a reference to its PrivacyDialog. One instance is
     * registered with the WebView in initUI.
     */
    inner class JavaScriptInterface

}
