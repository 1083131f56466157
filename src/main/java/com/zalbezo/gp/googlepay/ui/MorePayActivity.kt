/*
 * Shows a WebView page whose address carries the caller's ids as Base64-encoded JSON, plus the
 * saved language. It switches between a loading panel, the page and a network-error panel.
 * onCreate runs initUI, initData and initListener in that order, so the views and the WebView
 * client exist before the first load starts and the retry listener is set last. isErrorPage is
 * shared by the WebView callbacks and the retry tap, and it picks the panel that shows once a load
 * ends. The page can close the activity through the JavaScript bridge, and onDestroy releases the
 * WebView.
 */
package com.zalbezo.gp.googlepay.ui

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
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
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.ext.visible
import com.zalbezo.gp.lang.LanContextWrapper
import com.zalbezo.gp.utils.Base64
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.NetWorkUtils
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.lastClickTime
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Web payment page for the server, role and uid it is started with (extras roleId, serverId,
 * sdkUid, cText). The page address is the setting more_pay_url.
 */
class MorePayActivity : Activity() {
    private lateinit var mWebView: WebView
    private lateinit var mPayLL: LinearLayout
    private lateinit var mNetErrorRL: RelativeLayout
    private lateinit var mLoadingLL: LinearLayout
    private lateinit var mCloseIv: ImageView

    private var mRoleId = ""
    private var mServerId = ""
    private var mSdkUid = ""
    private var mCText = ""

    /**
     * Set by onReceivedError and cleared by onPageStarted; onPageFinished reads it to choose
     * between the page and the error panel.
     */
    private var isErrorPage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_web_page)
        // initData uses mWebView, so the views must be found first; swapping these calls would
        // touch an uninitialised lateinit.
        initUI()
        initData()
        initListener()
    }

    private fun initUI() {
        mWebView = findViewById(R.id.web)
        mPayLL = findViewById(R.id.web_ll)
        mNetErrorRL = findViewById(R.id.net_error_rl)
        mCloseIv = findViewById(R.id.iv_close)
        mLoadingLL = findViewById(R.id.loading_ll)
        val webSettings = mWebView.settings
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        // Every load skips the cache, so a retry always fetches the page afresh.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        // JavaScript must be on for the page to call the android bridge that is added next.
        webSettings.javaScriptEnabled = true
        mWebView.apply {
            addJavascriptInterface(JavaScriptInterface(), "android")
            webViewClient = object : WebViewClient() {
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    // The toast comes first, then the error panel replaces both the page and the
                    // loading panel until the next page starts.
                    this@MorePayActivity.toastShort(getString(R.string.network_error_text))
                    gone(mPayLL)
                    visible(mNetErrorRL)
                    gone(mLoadingLL)
                    isErrorPage = true
                    super.onReceivedError(view, errorCode, description, failingUrl)
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    visible(mLoadingLL)
                    gone(mPayLL)
                    gone(mNetErrorRL)
                    isErrorPage = false
                    super.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    // onReceivedError runs before onPageFinished for a failed load, so the error
                    // panel stays up.
                    gone(mLoadingLL)
                    if (!isErrorPage) {
                        gone(mNetErrorRL)
                        visible(mPayLL)
                    } else {
                        gone(mPayLL)
                        visible(mNetErrorRL)
                    }
                }
            }
        }
    }

    private fun initData() {
        // A missing extra becomes an empty string, so the JSON always carries all of its keys.
        mRoleId = intent.getStringExtra("roleId").orEmpty()
        mServerId = intent.getStringExtra("serverId").orEmpty()
        mSdkUid = intent.getStringExtra("sdkUid").orEmpty()
        mCText = intent.getStringExtra("cText").orEmpty()

        val jsonObject = JSONObject()
        jsonObject.put("gameid", getString(R.string.zalbezo_id))
        jsonObject.put("serverid", mServerId)
        jsonObject.put("uid", mSdkUid)
        jsonObject.put("roleid", mRoleId)
        jsonObject.put("Ctext", mCText)
        jsonObject.put("OS", "1")
        LogUtil.d("MorePay json:$jsonObject")
        // The saved "lang" setting wins; the device language from LanContextWrapper is only the
        // default.
        val lang = SpUtils.getSpValue(this, "lang", LanContextWrapper.getLanguage(this)).toString()
        // Base64 output can contain +, / and =, which have meaning in a query string, so it is
        // URL-encoded as UTF-8 before being appended.
        val secret = URLEncoder.encode(Base64.encode(jsonObject.toString().toByteArray()), "UTF-8")
        val url = getString(R.string.more_pay_url) + "?secret=" + secret + "&language=" + lang
        LogUtil.d("MorePay URL:$url")
        mWebView.loadUrl(url)
    }

    private fun initListener() {
        mCloseIv.setOnClickListener {
            finish()
        }

        // 防止800毫秒内重复点击
        mNetErrorRL.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - mNetErrorRL.lastClickTime > 800L || mNetErrorRL is Checkable) {
                mNetErrorRL.lastClickTime = currentTimeMillis
                // With no network the page is not reloaded and only the error toast shows, so the
                // panel stays up for another tap.
                if (NetWorkUtils.isNetWorkAvailable(this)) {
                    isErrorPage = true
                    mWebView.reload()
                    toastLong(getString(R.string.com_facebook_loading))
                } else {
                    toastLong(getString(R.string.network_error_text))
                }
            }
        }
    }

    /**
     * The page closes itself through android.closeJs(), called on a WebView thread.
     */
    inner class JavaScriptInterface {

        @JavascriptInterface
        fun closeJs() {
            LogUtil.d("MorePayActivity closeJs")
            // finish() acts on the activity, so it is posted to the main thread.
            runOnUiThread { finish() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Child views are removed before destroy(); after destroy() the WebView must not be used
        // again.
        mWebView.removeAllViews()
        mWebView.destroy()
    }
}
