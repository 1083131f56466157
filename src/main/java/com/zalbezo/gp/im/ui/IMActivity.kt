/*
 * Shows a web page for in-game customer chat inside a WebView. onCreate configures the WebView and
 * its clients, builds an encrypted, URL-encoded JSON payload from intent extras, loads it as the
 * secret query value, then wires the close and retry views. WebViewClient callbacks switch among
 * three panels (loading, content, network error) through the shared isErrorPage flag. Page script
 * reaches the "android" bridge to close the screen or mark new messages. An image upload request
 * from the page is held as a pending callback, served by a system chooser and answered once in
 * onActivityResult.
 */
package com.zalbezo.gp.im.ui

import android.content.pm.ApplicationInfo
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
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
import com.zalbezo.gp.floats.FloatManager
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.Base64
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.NetWorkUtils
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.lastClickTime
import org.json.JSONObject
import java.net.URLEncoder

class IMActivity : Activity() {
    private lateinit var mWebView: WebView
    private lateinit var mImLL :LinearLayout
    private lateinit var mNetErrorRL :RelativeLayout
    private lateinit var mLoadingLL :LinearLayout
    private lateinit var mCloseWebIv :ImageView
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Pending chooser callback from the page; set in onShowFileChooser and cleared after its
     * single answer in onActivityResultAboveL.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null

    /**
     * These four come from intent extras in initData; a missing extra becomes the text "null"
     * because toString() is called on a null String.
     */
    private var mRoleId =""
    private var mServerId=""
    private var mSdkUid=""
    private var mToken=""

    /**
     * Set true by onReceivedError, reset by onPageStarted, and read by onPageFinished to choose
     * which panel stays visible.
     */
    private var isErrorPage = false
    companion object{
        /**
         * Ties the chooser started in openImageChooserActivity to its result in onActivityResult.
         */
        private val FILE_CHOOSER_RESULT_CODE = 10000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_im)
        initUI()
        // initUI must run first: initData and initListener use lateinit views it assigns and would
        // throw otherwise.
        initData()
        initListener()
    }

     private fun initUI(){
         mWebView = findViewById(R.id.web)
         mImLL = findViewById(R.id.im_ll)
         mNetErrorRL = findViewById(R.id.net_error_rl)
         mCloseWebIv = findViewById(R.id.iv_close_net_error)
         mLoadingLL = findViewById(R.id.loading_ll)
         val webSettings = mWebView.settings
         //启用调试
         WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
         // 设置允许访问文件数据
         webSettings.setAllowFileAccess(true)
         // 设置支持离线缓存
         webSettings.domStorageEnabled = true
         webSettings.databaseEnabled = true
         // No cache, so every load and reload fetches the page from the network.
         webSettings.cacheMode= WebSettings.LOAD_NO_CACHE;
         webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
         webSettings.useWideViewPort = true
         webSettings.loadWithOverviewMode = true
         // 设置可以支持缩放
         webSettings.setSupportZoom(true)
         // 设置支持JS
         webSettings.javaScriptEnabled = true
         mWebView.apply {

             // 和JS绑定
             addJavascriptInterface(JavaScriptInterface(), "android")
             // 设置WebView的客户端
             webViewClient = object : WebViewClient() {
                 // Hides content and loading, shows the error panel and records the flag so the
                 // later onPageFinished keeps this panel.
                 override fun onReceivedError(
                     view: WebView?,
                     errorCode: Int,
                     description: String?,
                     failingUrl: String?
                 ) {
                     this@IMActivity.toastShort(getString(R.string.network_error_text))
                     gone(mImLL)
                     visible(mNetErrorRL)
                     gone(mLoadingLL)
                     isErrorPage = true
                     super.onReceivedError(view, errorCode, description, failingUrl)
                 }

                 // Each new load, reloads included, shows only the loading panel and clears the
                 // error flag.
                 override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                     visible(mLoadingLL)
                     gone(mImLL)
                     gone(mNetErrorRL)
                     isErrorPage = false
                     super.onPageStarted(view, url, favicon)
                 }

                 override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                     return super.shouldOverrideUrlLoading(view, url)
                 }

                 // The flag picks the panel: false shows the content, true keeps the error panel;
                 // the reassignments leave the flag unchanged.
                 override fun onPageFinished(view: WebView?, url: String?) {
                     if (!isErrorPage) {
                         LogUtil.d("onPageFinished normal")
                         gone(mNetErrorRL)
                         visible(mImLL)
                         gone(mLoadingLL)
                         isErrorPage = false
                     } else {
                         LogUtil.d("onPageFinished netError")
                         gone(mImLL)
                         gone(mLoadingLL)
                         visible(mNetErrorRL)
                         isErrorPage = true
                     }
                 }
             }
             webChromeClient = object : WebChromeClient() {
                 override fun onProgressChanged(view: WebView?, newProgress: Int) {
                     super.onProgressChanged(view, newProgress)
                 }

                 override fun onShowFileChooser(
                     webView: WebView?,
                     filePathCallback: ValueCallback<Array<Uri>>,
                     fileChooserParams: FileChooserParams
                 ): Boolean {
                     // Returning true commits this activity to calling the stored callback, which
                     // onActivityResultAboveL does exactly once.
                     uploadMessageAboveL = filePathCallback
                     openImageChooserActivity()
                     return true
                 }
             }
         }
    }
     /**
      * Asks for one openable image; the pick returns to onActivityResult under
      * FILE_CHOOSER_RESULT_CODE.
      */
     private fun openImageChooserActivity() {
        val pickImageIntent = Intent(Intent.ACTION_GET_CONTENT)
        pickImageIntent.addCategory(Intent.CATEGORY_OPENABLE)
        pickImageIntent.type = "image/*"
        startActivityForResult(Intent.createChooser(pickImageIntent, "Image Chooser"), FILE_CHOOSER_RESULT_CODE)
    }
    private fun initData(){
        mRoleId = intent.getStringExtra("roleId").toString()
        mServerId = intent.getStringExtra("serverId").toString()
        mSdkUid = intent.getStringExtra("sdkUid").toString()
        mToken = intent.getStringExtra("token").toString()

        // The encrypted payload is appended below as the value of secret.
        var url=  "https://im.sdkvendor.example/player/dist/index.html?secret="

        val jsonObject = JSONObject()
        jsonObject.put("gameid",getString(R.string.zalbezo_id))
        jsonObject.put("serverid",mServerId)
        jsonObject.put("uid",mSdkUid)
        jsonObject.put("roleid",mRoleId )
        jsonObject.put("ctype","")
        jsonObject.put("Ctext","1")
        jsonObject.put("OS","1")
        // The token is Base64-encoded inside the JSON before the whole JSON is encrypted.
        jsonObject.put("token", Base64.encode(mToken.toByteArray()))
        // Logs a copy with token removed; the JSON that gets encrypted still contains it.
        LogUtil.d("Customer json:${JSONObject(jsonObject.toString()).apply { remove("token") }}")
        // URL-encoding lets the encrypted text sit in the query string without its characters
        // being read as URL syntax.
        val encodeStr = URLEncoder.encode(AESEncode().encrypt(jsonObject.toString()))
        url += encodeStr
        LogUtil.d("Customer URL:$url")

        runOnUiThread {
            mWebView.loadUrl(url)
        }
    }

    private fun initListener(){
        // Tears the WebView down before finishing.
        mCloseWebIv.setOnClickListener {
            mWebView.removeAllViews()
            mWebView.destroy()
            finish()
        }

        // 防止800毫秒内重复点击
        mNetErrorRL.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - mNetErrorRL.lastClickTime > 800L || mNetErrorRL is Checkable) {
                mNetErrorRL.lastClickTime = currentTimeMillis
                if (NetWorkUtils.isNetWorkAvailable(this)) {
                    // onPageStarted clears this flag again once the reload starts, so the final
                    // panel depends on whether onReceivedError fires for the reload.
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
     * Bridge methods called by page script; WebView runs them off the main thread, so view and
     * float updates are posted with runOnUiThread.
     */
    inner class JavaScriptInterface() {

        @JavascriptInterface
        fun closeJs() {
            LogUtil.d("IMActivity closeJs")
            finish()
        }
        @JavascriptInterface
        fun smsnotify() {
            LogUtil.d("IMActivity smsnotify")
            runOnUiThread {
                // The stored flag is written before the float view is asked to refresh.
                SpUtils.putSpValue(this@IMActivity, "isNews", true)
                FloatManager.getInstance(this@IMActivity).upUIView()
            }
        }
        @JavascriptInterface
        fun closeIM(){
            LogUtil.d("IMActivity closeIM")
            runOnUiThread {
                mWebView.removeAllViews()
                mWebView.destroy()
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // With no pending callback there is nobody to answer, so the result is dropped.
            if (null == uploadMessage && null == uploadMessageAboveL) return
            // A cancel or a missing intent yields null; this value is used only for the single-Uri
            // callback.
            val result: Uri? =
                if (intent == null || resultCode != RESULT_OK) null else intent.data
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent)
            } else if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
            }
        }
    }

    /**
     * Answers with null on cancel or a missing intent; with a multi-select, each clipData Uri is
     * listed, but a non-null dataString then replaces the list with that single Uri, e.g. three
     * clip items and no data gives three Uris, one pick with data gives one. Clearing the callback
     * lets the next chooser request be stored.
     */
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) return
        var results: Array<Uri>? = null
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                if (clipData != null) {
                    results = Array(clipData.itemCount) { i ->
                        clipData.getItemAt(i).uri
                    }
                }
                if (dataString != null) results = arrayOf(Uri.parse(dataString))
            }
        }
        uploadMessageAboveL!!.onReceiveValue(results)
        uploadMessageAboveL = null
    }


    override fun onDestroy() {
        // Frees the WebView when the activity goes away by any path, including back navigation.
        super.onDestroy()
        mWebView.removeAllViews()
        mWebView.destroy()
    }
}
