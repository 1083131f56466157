/*
 * Shows a full-screen, non-cancelable dialog that hosts a WebView loading a forum page, with a
 * layout that switches between the page container and a network-error panel. The constructor calls
 * initUI, initData and initListener in that order. initUI binds the views, configures the WebView,
 * shows the dialog and starts the load; the other two attach key and click handlers to those
 * views. The isErrorPage flag is written by the WebViewClient callbacks and the retry click, and
 * onPageFinished reads it to choose which panel to show. A JavaScript bridge registered as
 * "android" lets the page close the dialog, snooze it until the next midnight, or open links
 * outside the app.
 */
package com.zalbezo.gp.bbs.ui

import android.content.ActivityNotFoundException
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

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

import java.util.Calendar

import org.json.JSONObject

class EyouBBSDialog(activity: Activity) {
    var mActivity: Activity
    var mDialog: Dialog

    /**
     * The call order matters because initData and initListener use lateinit views that only initUI
     * assigns; calling either one first would throw UninitializedPropertyAccessException.
     */
    init {
        mActivity = activity
        mDialog = Dialog(activity, R.style.CommonDialogStyle)
        initUI()
        initData()
        initListener()
    }

    lateinit var mWebView: WebView
    lateinit var mBbsLL: LinearLayout
    lateinit var mNetErrorRL: RelativeLayout
    lateinit var mCloseIv: ImageView

    fun initUI() {
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        // The keyboard starts hidden, and the window resizes when the keyboard appears so page
        // inputs stay visible above it.
        mDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        //去除标题栏
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // requestWindowFeature must be called before setContentView, because Android rejects
        // window feature requests once content has been added.
        mDialog.setContentView(R.layout.dialog_bbs)
        // Non-cancelable means the system does not dismiss the dialog on back or outside touch;
        // the key listener in initData handles the back key instead.
        mDialog.setCancelable(false)

        //设置为全屏模式
        val attrs = mDialog.window!!.attributes
        attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        mDialog.window!!.attributes = attrs
        val decorView = mDialog.window!!.decorView
        // IMMERSIVE_STICKY exists only from API 19 (KITKAT). Older devices get LOW_PROFILE
        // instead, which only dims the system bars.
        val uiOptions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN) else (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE)
        decorView.systemUiVisibility = uiOptions

        mWebView = mDialog.findViewById(R.id.web)
        mBbsLL = mDialog.findViewById(R.id.bbs_ll)
        mNetErrorRL = mDialog.findViewById(R.id.net_error_rl)
        mCloseIv = mDialog.findViewById(R.id.iv_close)

        // A transparent WebView background lets the dialog style show through until the page
        // paints its own content.
        mWebView.setBackgroundColor(ContextCompat.getColor(mActivity, android.R.color.transparent))
        mWebView.setBackgroundResource(R.color.transparent)

        mDialog.show()
        // Remote Chrome debugging is enabled only when the host app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((mActivity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        mWebView.requestFocusFromTouch()
        mWebView.webViewClient = WebViewClient()
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                LogUtil.d("onProgressChanged")
                super.onProgressChanged(view, newProgress)
            }
        }
        // For a failed load the callbacks run onPageStarted, which clears the flag, then
        // onReceivedError, which sets it, then onPageFinished, which sees true and keeps the error
        // panel showing. A successful load never sets the flag, so onPageFinished reveals the
        // forum panel.
        mWebView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView, errorCode: Int,
                description: String, failingUrl: String
            ) {
                LogUtil.d("onReceivedError")
                mBbsLL.gone()
                mNetErrorRL.visible()
                isErrorPage = true
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                LogUtil.d("onPageStarted")
                mBbsLL.gone()
                mNetErrorRL.gone()
                isErrorPage = false
                super.onPageStarted(view, url, favicon)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                LogUtil.d("shouldOverrideUrlLoading")
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                LogUtil.d("onPageFinished")
                if (!isErrorPage) {
                    LogUtil.d("onPageFinished normal")
                    mNetErrorRL.gone()
                    mBbsLL.visible()
                    isErrorPage = false
                } else {
                    LogUtil.d("onPageFinished netError")
                    mBbsLL.gone()
                    mNetErrorRL.visible()
                    isErrorPage = true
                }
            }
        }

        val settings = mWebView.settings
        settings.apply {
            allowFileAccess = false
            domStorageEnabled = true
            databaseEnabled = true
            // LOAD_NO_CACHE makes every load go to the network, so an offline device always ends
            // up on the error panel and never sees a stale cached page.
            cacheMode = WebSettings.LOAD_NO_CACHE
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            javaScriptEnabled = true
        }

        // Every @JavascriptInterface method of the inner class becomes callable from page script
        // as window.android.
        mWebView.addJavascriptInterface(JavaScriptInterface(), "android")

        // The payload is serialized to JSON, converted to UTF-8 bytes, encoded with the project's
        // Base64 helper and sent as the secret query parameter. The language is the stored "lang"
        // preference, or the current locale when no preference is stored.
        val jsonObject = JSONObject()
        jsonObject.put("game_id", mActivity.getString(R.string.zalbezo_id))
        jsonObject.put("client_secret", mActivity.getString(R.string.zalbezo_client_secret))
        jsonObject.put("os", 1)
        jsonObject.put("aid", "")
        val language = LanContextWrapper.getLanguage(mActivity).toString()
        val lang = SpUtils.getSpValue(mActivity, "lang", language).toString()
        val source = jsonObject.toString().toByteArray()
        val code = Base64.encode(source)
        val url =
            "https://www.sdk-forum.example/v2/sdk/bbs/2.0/?secret=" + code + "&language=" + lang
        // the secret parameter carries the client secret, so it is kept out of the log
        LogUtil.d("bbs url language:$lang")
        mWebView.loadUrl(url)
    }

    /**
     * The class is inner so it can reach the dialog, activity and WebView. WebView invokes bridge
     * methods on a background thread, so any view work is posted to the main thread with
     * runOnUiThread.
     */
    inner class JavaScriptInterface {
        @JavascriptInterface
        fun closeView() {
            mActivity.runOnUiThread {
                LogUtil.d("EyouBBSDialog closeView")
                mDialog.dismiss()
                mWebView.reload()
                mWebView.removeAllViews()
                mWebView.destroy()
            }
        }

        @JavascriptInterface
        fun disableToday() {
            LogUtil.d("EyouBBSDialog disableToday")
            //获取当前时间
            val calendar: Calendar = Calendar.getInstance()
            // Calendar is lenient, so hour 24 rolls over to midnight of the next day. For example,
            // a call at 15:30 stores the millis for 00:00:00 the following day. The millisecond
            // field keeps its current value because it is not cleared.
            calendar.set(Calendar.HOUR_OF_DAY, 24)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            SpUtils.putSpValue(mActivity, "dayCloseTime", calendar.timeInMillis)
        }

        @JavascriptInterface
        fun openLink(link: String) {
            LogUtil.d("EyouBBSDialog openLink:$link")
            // If no app can handle the link, the exception is only printed and the dialog stays
            // open.
            mActivity.runOnUiThread {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(link)
                try {
                    mActivity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * When true, onPageFinished shows the error panel rather than the forum content.
     */
    var isErrorPage = false

    fun initData() {
        // Only a non-repeated ACTION_UP of the back key is acted on, so one press moves back a
        // single history step, or dismisses the dialog when no history remains. Returning false
        // leaves the event unconsumed.
        mDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0 && event.action == KeyEvent.ACTION_UP) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack()
                } else if (event.action == KeyEvent.ACTION_UP) {
                    mDialog.dismiss()
                }
            }
            false
        }
    }

    fun initListener() {
        mNetErrorRL.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val time = System.currentTimeMillis()
                // ignore repeated clicks within 800 ms
                if (time - mNetErrorRL.getLastClickTime() > 800 || mNetErrorRL is Checkable) {
                    mNetErrorRL.setLastClickTime(time)
                    // The reload is attempted only when a network is reported. Otherwise a toast
                    // explains the failure and the error panel stays visible.
                    if (NetWorkUtils.isNetWorkAvailable(mActivity)) {
                        isErrorPage = true
                        mWebView.reload()
                        mActivity.toastLong(mActivity.getString(R.string.com_facebook_loading))
                    } else {
                        mActivity.toastLong(mActivity.getString(R.string.network_error_text))
                    }
                }
            }
        })
        // The WebView is destroyed here, so this instance cannot be shown again; reopening the
        // forum needs a new EyouBBSDialog.
        mCloseIv.setOnClickListener {
            mActivity.runOnUiThread {
                LogUtil.d("CountDownDialog closeView")
                mDialog.dismiss()
                mWebView.removeAllViews()
                mWebView.destroy()
            }
        }
    }

}
