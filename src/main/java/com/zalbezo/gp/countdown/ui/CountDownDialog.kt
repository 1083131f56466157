package com.zalbezo.gp.countdown.ui

import android.app.Activity
import android.webkit.JavascriptInterface
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.widget.WebPageDialog
import org.json.JSONObject
import java.util.Calendar

/**
 * 倒计时弹窗: the server's countdown page, opened after a login when the upgrade check stored
 * "isCountDown" = "1". The page address is the setting count_down_url; the logged-in uid goes in
 * its secret parameter. The page may hide it for the rest of the day (disableToday, which stores
 * the end of today in "dayCloseTime"); until then the dialog is not shown.
 */
class CountDownDialog(activity: Activity) : WebPageDialog(activity, "CountDownDialog") {

    init {
        val dayCloseTime = SpUtils.getSpValue(activity, "dayCloseTime", 0L)
        LogUtil.d("CountDownDialog dayCloseTime:$dayCloseTime")
        if (System.currentTimeMillis() >= dayCloseTime) {
            val jsonObject = JSONObject()
            // written by the login dialog just before it opens this one
            jsonObject.put("uid", SpUtils.getSpValue(mActivity, "userId", "").toString())
            show(R.string.count_down_url, jsonObject)
        }
    }

    override fun javaScriptInterface(): Any = CountDownJavaScriptInterface()

    inner class CountDownJavaScriptInterface : JavaScriptInterface() {
        @JavascriptInterface
        fun disableToday() {
            LogUtil.d("CountDownDialog disableToday")
            // the end of today: midnight ahead
            val calendar: Calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, 24)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            SpUtils.putSpValue(mActivity, "dayCloseTime", calendar.timeInMillis)
        }
    }
}
