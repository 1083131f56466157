/*
 * Shows a web page inside a full-screen dialog that cannot be cancelled. show() must run initUI,
 * initData and initListener in that order, because the later steps use the views and WebView that
 * initUI looks up. initData adds fields to the caller's JSON, encodes it into the secret query
 * parameter of an address taken from a string resource, and loads the result. The WebViewClient
 * switches between the page container and a network-error panel through the shared isErrorPage
 * flag. close() is reached from the close icon, the back key or the page's android.closeView().
 */
package com.zalbezo.gp.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.ext.gone
import com.zalbezo.gp.ext.toastLong
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.lang.LanContextWrapper
import com.zalbezo.gp.utils.Base64
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.NetWorkUtils
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.getLastClickTime
import com.zalbezo.gp.utils.setLastClickTime
import org.json.JSONObject
import java.net.URLEncoder

/**
 * A web page in a dialog, in the manner of EyouBBSDialog, shown as soon as it is built: the page
 * address is a setting, the page's data goes Base64-encoded in its secret parameter, and the page
 * closes the dialog through android.closeView().
 */
open class WebPageDialog(activity: Activity, private val name: String) {
    /**
     * Used for string resources, toasts and runOnUiThread. The dialog is created at construction
     * but stays empty until initUI.
     */
    var mActivity: Activity = activity
    var mDialog: Dialog = Dialog(activity, R.style.CommonDialogStyle)

    lateinit var mWebView: WebView
    lateinit var mWebLL: LinearLayout
    lateinit var mNetErrorRL: RelativeLayout
    lateinit var mCloseIv: ImageView

    /**
     * Set by onReceivedError and cleared by onPageStarted. onPageFinished reads it, so an error
     * reported during a load keeps the error panel visible after that load finishes.
     */
    var isErrorPage = false

    fun show(urlRes: Int, jsonObject: JSONObject) {
        initUI()
        initData(urlRes, jsonObject)
        initListener()
    }

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialog_web_page)
        mDialog.setCancelable(false)
        // Hides the status and navigation bars and lets the layout extend under them. Sticky
        // immersive mode brings the bars back only briefly after a swipe.
        mDialog.window!!.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

        mWebView = mDialog.findViewById(R.id.web)
        mWebLL = mDialog.findViewById(R.id.web_ll)
        mNetErrorRL = mDialog.findViewById(R.id.net_error_rl)
        mCloseIv = mDialog.findViewById(R.id.iv_close)

        // Shown before the client and settings are applied and before any URL is loaded. Once a
        // load starts, onPageStarted hides both panels until onPageFinished picks one.
        mDialog.show()
        mWebView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                LogUtil.d("$name onReceivedError")
                mWebLL.gone()
                mNetErrorRL.visible()
                isErrorPage = true
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                mWebLL.gone()
                mNetErrorRL.gone()
                isErrorPage = false
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {
                if (!isErrorPage) {
                    mNetErrorRL.gone()
                    mWebLL.visible()
                } else {
                    mWebLL.gone()
                    mNetErrorRL.visible()
                }
            }
        }

        mWebView.settings.apply {
            allowFileAccess = false
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptEnabled = true
        }
        // The object comes from an overridable method, so subclasses can expose more calls. The
        // page can call only methods annotated with @JavascriptInterface, and it calls them as
        // android.<method>().
        mWebView.addJavascriptInterface(javaScriptInterface(), "android")
    }

    fun initData(urlRes: Int, jsonObject: JSONObject) {
        // Writes into the caller's JSONObject itself, and any game_id or os already there is
        // overwritten.
        jsonObject.put("game_id", mActivity.getString(R.string.zalbezo_id))
        jsonObject.put("os", 1)
        LogUtil.d("$name json:$jsonObject")
        // Prefers the language saved under "lang" and falls back to the current language when none
        // is saved.
        val lang = SpUtils.getSpValue(mActivity, "lang", LanContextWrapper.getLanguage(mActivity))
        // Base64 output may contain +, / and =, which have their own meaning in a query string, so
        // the encoded text is URL-encoded again.
        val secret = URLEncoder.encode(Base64.encode(jsonObject.toString().toByteArray()), "UTF-8")
        // The resource string supplies the address. The query string is appended with "?", giving
        // address?secret=...&language=....
        val url = mActivity.getString(urlRes) + "?secret=" + secret + "&language=" + lang
        LogUtil.d("$name url:$url")
        mWebView.loadUrl(url)

        // Back is acted on only for its first key-up, not for key-down or repeats. It steps back
        // through the WebView's history and closes the dialog only when no history is left.
        // Returning false leaves the event to the dialog's default handling, which does not close
        // it, because it was made non-cancelable.
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0 && event.action == KeyEvent.ACTION_UP) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack()
                } else if (event.action == KeyEvent.ACTION_UP) {
                    close()
                }
            }
            false
        }
    }

    fun initListener() {
        mNetErrorRL.setOnClickListener {
            val time = System.currentTimeMillis()
            // ignore repeated clicks within 800 ms
            if (time - mNetErrorRL.getLastClickTime() > 800 || mNetErrorRL is Checkable) {
                mNetErrorRL.setLastClickTime(time)
                if (NetWorkUtils.isNetWorkAvailable(mActivity)) {
                    isErrorPage = true
                    mWebView.reload()
                    mActivity.toastLong(mActivity.getString(R.string.com_facebook_loading))
                } else {
                    mActivity.toastLong(mActivity.getString(R.string.network_error_text))
                }
            }
        }
        mCloseIv.setOnClickListener { close() }
    }

    /**
     * Dismisses the dialog first and then releases the WebView. Every caller reaches this on the
     * UI thread, and closeView gets there by posting to it.
     */
    fun close() {
        LogUtil.d("$name closeView")
        mDialog.dismiss()
        mWebView.removeAllViews()
        mWebView.destroy()
    }

    open fun javaScriptInterface(): Any = JavaScriptInterface()

    open inner class JavaScriptInterface {
        @JavascriptInterface
        fun closeView() {
            // The page calls interface methods off the UI thread, so the close is posted to the UI
            // thread, where the dialog and WebView have to be handled.
            mActivity.runOnUiThread { close() }
        }
    }
}
