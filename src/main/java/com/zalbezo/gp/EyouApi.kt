/*
 * Gives the host game one object for the SDK's features: sign-in, Google and web payment,
 * tracking, community dialogs, language switching and device ids. Each call logs a tag and then
 * hands off to a manager singleton fetched with getInstance(activity), builds a dialog, or starts
 * an activity or service. Calls share state through SpUtils preferences, using string flags such
 * as "isChangeAccount", "auto_default_login", "lang", "isShowFloat" and "isShowBBS" that hold
 * "0"/"1" style strings rather than booleans. init prepares the SDK managers and resets the
 * session flags, so it belongs before the other calls. onResume, onActivityResult and onDestroy
 * take the host activity's lifecycle events.
 */
package com.zalbezo.gp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.adjust.AdjustMonitor
import com.zalbezo.gp.af.LaunchMonitor
import com.zalbezo.gp.bbs.ui.EyouBBSDialog
import com.zalbezo.gp.cash.ui.CashDialog
import com.zalbezo.gp.deleteaccount.ui.DeleteAccountTipsDialog
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.fbactivity.ui.FBGiftDialog
import com.zalbezo.gp.floats.FloatManager
import com.zalbezo.gp.freepurchase.EyouFreePurchase
import com.zalbezo.gp.google.GoogleServiceManager
import com.zalbezo.gp.googlepay.EyouGmPayV6
import com.zalbezo.gp.googlepay.ui.MorePayActivity
import com.zalbezo.gp.im.EyouIM
import com.zalbezo.gp.lang.LanContextWrapper
import com.zalbezo.gp.lang.service.killSelfService
import com.zalbezo.gp.line.LineManager
import com.zalbezo.gp.listener.OnActiveInfoListener
import com.zalbezo.gp.listener.OnGooglePayListener
import com.zalbezo.gp.listener.OnLoginListener
import com.zalbezo.gp.listener.OnMoreSkuDetailsListener
import com.zalbezo.gp.listener.OnPayDialogListener
import com.zalbezo.gp.listener.OnPermissionListener
import com.zalbezo.gp.listener.OnSkuDetailsListener
import com.zalbezo.gp.login.login.ui.DefaultLoginDialog
import com.zalbezo.gp.login.login.ui.LoginDialog
import com.zalbezo.gp.model.PayParam
import com.zalbezo.gp.network.cancelScope
import com.zalbezo.gp.offlineactivity.ui.EyouOfflineActivityDialog
import com.zalbezo.gp.permission.PermissionManager
import com.zalbezo.gp.service.EyouService
import com.zalbezo.gp.splash.ui.SplashView
import com.zalbezo.gp.upgrade.EyouUpGrade
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.MarketTools
import com.zalbezo.gp.utils.ShareUtils
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.SystemUtils
import com.zalbezo.gp.widget.CommonDialog

/**
 * Holds no fields of its own. Every call reaches its state through singletons keyed on the passed
 * Activity or Context, or through preferences, so any Activity can serve as the handle.
 */
object EyouApi {

    fun init(activity: Activity) {
        LogUtil.d("EYOU_6.3.1.0_SDK Init")
        FacebookManager.initFacebook(activity)
        FacebookManager.hashKey(activity)
        // The Google service id and the currency code both come from string resources, so each
        // build supplies its own values without code changes.
        GoogleServiceManager.init(activity, activity.getString(R.string.zalbezo_id))
        LaunchMonitor.getInstance(activity).init(activity.getString(R.string.currency_code))
        // The payment singleton is initialised here, before querySkuDetailsAsync, eyouPay or
        // eyouPrePay reach it.
        EyouGmPayV6.getInstance(activity).init()
        EyouUpGrade.getInstance(activity).getUpGrade()
        // Each init writes these four flags to fixed values. For example, an "isChangeAccount" of
        // "1" left by setAutoLoginStauts reads "0" again after the next init.
        SpUtils.putSpValue(activity,"isChangeAccount","0")
        SpUtils.putSpValue(activity,"istour","0")
        SpUtils.putSpValue(activity,"eyou_is_bound","1")
        SpUtils.putSpValue(activity,"isFloatRemove","0")
        // The floating view is rebuilt only for a live activity and only when "isShowFloat" is
        // exactly "1". A missing key reads as "0", so the float stays hidden.
        if (!activity.isFinishing) {
            if (SpUtils.getSpValue(activity, "isShowFloat", "0") == "1") {
                // Removing before creating lets a repeated init replace an existing float.
                FloatManager.getInstance(activity).removeView()
                FloatManager.getInstance(activity).createView()
            }
        }
    }

    fun login(activity: Activity, onLoginListener: OnLoginListener) {
        LogUtil.d("EYOU_6.3.1.0_SDK Login")
        // Constructing the dialog is the whole action: the instance is not kept, and the result
        // reaches the caller only through onLoginListener.
        LoginDialog(activity, onLoginListener)

    }

    fun defaultLogin(activity: Activity, onLoginListener: OnLoginListener){
        LogUtil.d("EYOU_6.3.1.0_SDK Default Login")
        DefaultLoginDialog(activity, onLoginListener)
    }


    fun initEyouServiceInfo(activity: Activity, serverId: String, roleId: String, sdkUid: String, onActiveListener: OnActiveInfoListener) {
        LogUtil.d("EYOU_6.3.1.0_SDK InitServiceInfo")
        LogUtil.d("serverId:$serverId")
        LogUtil.d("roleId:$roleId")
        LogUtil.d("sdkUid:$sdkUid")
        // The ids are only logged and forwarded. The outcome arrives later through
        // onActiveListener, not as a return value.
        EyouService.getInstance(activity).getActiveInfo(serverId,roleId,sdkUid,onActiveListener)
    }

    fun morePay(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        cText: String
    ) {
        LogUtil.d("EYOU_6.3.1.0_SDK More Pay")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid,cText$cText")
        // The four extra keys must match what MorePayActivity reads. The eweb branch of eyouPay
        // builds the same intent from PayParam fields.
        val intent = Intent(activity, MorePayActivity::class.java)
        intent.putExtra("roleId", roleId)
        intent.putExtra("serverId", serverId)
        intent.putExtra("sdkUid", sdkUid)
        intent.putExtra("cText", cText)
        activity.startActivity(intent)
    }

    fun openCustomerService(activity: Activity, serverId: String, roleId: String, sdkUid: String) {
        LogUtil.d("EYOU_6.3.1.0_SDK Open CUSTOMER")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid")
        EyouIM.getInstance(activity).getCustomerToken(serverId, roleId, sdkUid)
    }

    fun setAutoLoginStauts(activity: Activity, isAuto: Boolean) {
        LogUtil.d("EYOU_6.3.1.0_SDK Change Account")
        // Switching account signs out Google and Facebook and removes the float before marking the
        // switch. init later writes "isChangeAccount" back to "0".
        GoogleServiceManager.signOut()
        FacebookManager.facebookLogout()
        FloatManager.getInstance(activity).removeView()
        SpUtils.putSpValue(activity,"isChangeAccount","1")
        // The choice is stored as the string "0" or "1" under "auto_default_login", not as a
        // boolean.
        if (!isAuto) {
            SpUtils.putSpValue(activity, "auto_default_login", "0")
        } else if (isAuto) {
            SpUtils.putSpValue(activity, "auto_default_login", "1")
        }

    }

    fun adjustTrack(activity: Activity, event: String) {
    }

    fun shareImage(context: Context, picFile: String) {
        LogUtil.d("EYOU_6.3.1.0_SDK Share Image")
        LogUtil.d("picFile:$picFile")
        ShareUtils.shareImage(context, picFile)
    }

    fun goGooglePlay(activity: Activity, packageName: String) {
        LogUtil.d("EYOU_6.3.1.0_SDK Eva")
        LogUtil.d("packageName:$packageName")
        // The store package name is passed explicitly, so the market page opens in the Google Play
        // app for the given packageName.
        MarketTools.startMarket(activity, packageName, "com.android.vending")
    }

    fun requestPermission(
        activity: Activity,
        permissions: Array<String>,
        onPermissionListener: OnPermissionListener
    ) {
        LogUtil.d("EYOU_6.3.1.0_SDK Show Permission")
        // Wraps the caller's listener. Success first fires an Adjust event and then calls
        // onSuccess, while failure goes straight to onFail with no tracking.
        PermissionManager.requestPermission(
            activity, permissions, object : OnPermissionListener {
                override fun onSuccess() {
                    AdjustMonitor.getInstance(activity).track(activity.getString(R.string.sdk_preview))
                    onPermissionListener.onSuccess()
                }

                override fun onFail() {
                    onPermissionListener.onFail()
                }

            })
    }

    fun queryMoreSkuDetailsAsync(
        activity: Activity,
        skuList: java.util.ArrayList<String>,
        onMoreSkuDetailsListener: OnMoreSkuDetailsListener
    ) {
        LogUtil.d("EYOU_6.3.1.0_SDK Google Query More Price")
        EyouGmPayV6.getInstance(activity).queryMoreSkuDetailsAsync(skuList, onMoreSkuDetailsListener)
    }

    fun querySkuDetailsAsync(
        activity: Activity,
        skuList: String,
        onSkuDetailsListener: OnSkuDetailsListener
    ) {
        LogUtil.d("EYOU_6.3.1.0_SDK Google Query Single Price")
        EyouGmPayV6.getInstance(activity).querySkuDetailsAsync(skuList, onSkuDetailsListener)
    }

    /**
     * Same as the two-argument overload, except that currencyCode is handed on to the pay
     * singleton.
     */
    fun queryMoreSkuDetailsAsync(
        activity: Activity,
        skuList: java.util.ArrayList<String>,
        currencyCode: String,
        onMoreSkuDetailsListener: OnMoreSkuDetailsListener
    ) {
        LogUtil.d("EYOU_6.3.1.0_SDK Google Query More Price")
        EyouGmPayV6.getInstance(activity).queryMoreSkuDetailsAsync(skuList, currencyCode, onMoreSkuDetailsListener)
    }

    fun switchLang(activity: Activity) {
        LogUtil.d("EYOU_6.3.1.0_SDK Switch Lang")
        var country = LanContextWrapper.getCountry(activity)
        LogUtil.d("country:$country")
        // A substring test, so any country value containing "es" anywhere gets the Spanish message
        // and every other value gets the English one.
        if (country.contains("es")) {
            // Both branches differ only in message text. On confirm, each stores "def" under
            // "lang", dismisses the dialog and starts killSelfService with the package name and a
            // Delayed value of 1000L.
            CommonDialog.Builder(activity)
                .setMessage(activity.getString(R.string.lang_switch_es))
                .setMessageColor(Color.BLACK)
                .setPositiveButton(R.string.confirm_text) { dialog, which ->
                    SpUtils.putSpValue(activity, "lang", "def")
                    dialog.dismiss()
                    val intent = Intent(activity, killSelfService::class.java)
                    intent.putExtra("PackageName", activity.packageName)
                    intent.putExtra("Delayed", 1000L)
                    activity.startService(intent)
                }.create().show()
        } else {
            CommonDialog.Builder(activity)
                .setMessage(activity.getString(R.string.lang_switch_en))
                .setMessageColor(Color.BLACK)
                .setPositiveButton(R.string.confirm_text) { dialog, which ->
                    SpUtils.putSpValue(activity, "lang", "def")
                    dialog.dismiss()
                    val intent = Intent(activity, killSelfService::class.java)
                    intent.putExtra("PackageName", activity.packageName)
                    intent.putExtra("Delayed", 1000L)
                    activity.startService(intent)
                }.create().show()
        }
    }

    fun getLang(activity: Activity): String {
        LogUtil.d("EYOU_6.3.1.0_SDK Get Lang")
        // Returns "es-MX" only when no "lang" was ever stored. After switchLang it returns "def",
        // not a locale tag.
        return SpUtils.getSpValue(activity, "lang", "es-MX")
    }

    fun eyouPay(activity: Activity, payParam: PayParam) {
        LogUtil.d("EYOU_6.3.1.0_SDK Google Pay")
        LogUtil.d("PayParam serverId:${payParam.serverId}")
        LogUtil.d("PayParam roleId:${payParam.roleid}")
        LogUtil.d("PayParam sdkUid:${payParam.sdkuid}")
        LogUtil.d("PayParam product:${payParam.product}")
        LogUtil.d("PayParam amount:${payParam.amount}")
        LogUtil.d("PayParam googleSku:${payParam.googleSku}")
        LogUtil.d("PayParam cpNotifyUrl:${payParam.cpNotifyUrl}")
        LogUtil.d("PayParam cText:${payParam.ctext}")
        // An invalid PayParam stops the call before any tracking or payment, leaving only a short
        // toast.
        if (!payParam.checkParam()) {
            toastShort(activity, "payParam is null")
            return
        }
        // Both tracking events fire before routing, so web and Google payments are counted alike.
        LaunchMonitor.getInstance(activity).payPreTrack(activity.getString(R.string.currency_code), payParam.amount)
        AdjustMonitor.getInstance(activity).track(activity.getString(R.string.adjust_af_initiated_checkout))
        //from EWEB PAY
        if (SystemUtils.getDataInfo(activity, "eyoupay") == "eweb") {
            LogUtil.d("payType:morePay")
            val intent = Intent(activity, MorePayActivity::class.java)
            intent.putExtra("roleId", payParam.roleid)
            intent.putExtra("serverId", payParam.serverId)
            intent.putExtra("sdkUid", payParam.sdkuid)
            intent.putExtra("cText", payParam.ctext)
            activity.startActivity(intent)
        } else {
            LogUtil.d("payType:GooglePay")
            // "isGoogleBilling" is set to "0" before the Google purchase starts.
            SpUtils.putSpValue(activity, "isGoogleBilling", "0")
            LogUtil.d("IS_GOOGLE_BILLING:0")
            // Posting to the UI thread lets the game call eyouPay from any thread. The onclose
            // callback is empty, so results reach the game only through the listener given to
            // setOnGooglePayListener.
            activity.runOnUiThread {
                //from GOOGLE PAY
                EyouGmPayV6.getInstance(activity).googlePay(payParam, object : OnPayDialogListener {
                    override fun onclose() {
                    }

                })
            }
        }
    }

    fun eyouPrePay(activity: Activity, payParam: PayParam) {
        LogUtil.d("EYOU_6.3.1.0_SDK Google Pre Order")
        LogUtil.d("PayParam serverId:${payParam.serverId}")
        LogUtil.d("PayParam roleId:${payParam.roleid}")
        LogUtil.d("PayParam sdkUid:${payParam.sdkuid}")
        LogUtil.d("PayParam product:${payParam.product}")
        LogUtil.d("PayParam amount:${payParam.amount}")
        LogUtil.d("PayParam googleSku:${payParam.googleSku}")
        LogUtil.d("PayParam cpNotifyUrl:${payParam.cpNotifyUrl}")
        LogUtil.d("PayParam cText:${payParam.ctext}")
        if (!payParam.checkParam()) {
            toastShort(activity, "payParam is null")
            return
        }
        //from GOOGLE PAY
        EyouGmPayV6.getInstance(activity).googlePrePay(payParam)
    }

    fun freePurchase(activity: Activity, payParam: PayParam) {
        LogUtil.d("EYOU_6.3.1.0_SDK Free Purchase")
        LogUtil.d("PayParam serverId:${payParam.serverId}")
        LogUtil.d("PayParam roleId:${payParam.roleid}")
        LogUtil.d("PayParam sdkUid:${payParam.sdkuid}")
        LogUtil.d("PayParam product:${payParam.product}")
        LogUtil.d("PayParam amount:${payParam.amount}")
        LogUtil.d("PayParam googleSku:${payParam.googleSku}")
        LogUtil.d("PayParam cpNotifyUrl:${payParam.cpNotifyUrl}")
        LogUtil.d("PayParam cText:${payParam.ctext}")
        if(!payParam.checkParam()) {
            toastShort(activity,"payParam is null")
            return
        }
        // Validation matches eyouPay. The purchase info request is then left to EyouFreePurchase.
        EyouFreePurchase.getInstance(activity).getFreePurchaseInfo(payParam)
    }

    fun setOnGooglePayListener(activity: Activity,onGooglePayListener: OnGooglePayListener) {
        // Register this before eyouPay so that purchase results have a receiver.
        EyouGmPayV6.getInstance(activity).setOnGooglePayListener(onGooglePayListener)
    }

    fun track(activity: Activity,serverId:String,roleId:String,sdkUid:String,level:String,event:String) {
        LogUtil.d("EYOU_6.3.1.0_SDK Track")
        // LaunchMonitor receives every id and the level. Adjust receives only the event name
        // through trackV2.
        LaunchMonitor.getInstance(activity).track(serverId,roleId,sdkUid,level,event)
        AdjustMonitor.getInstance(activity).trackV2(event)
    }

    fun startForGift(activity: Activity,serverId:String,roleId:String,sdkUid:String,cText:String) {
        LogUtil.d("EYOU_6.3.1.0_SDK FBActivity")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid,cText$cText")
        FBGiftDialog(activity,serverId,roleId,sdkUid,cText)
    }

    fun cashback(activity: Activity,serverId:String,serverName:String,roleId:String,roleName:String,sdkUid:String,level:String) {
        LogUtil.d("EYOU_6.3.1.0_SDK CashBack")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid,serverName${serverName},roleName${roleName},level${level}")
        CashDialog(activity,serverId,serverName,roleId,roleName,sdkUid,level)
    }

    fun onDestroy(activity: Activity) {
        LogUtil.d("EYOU_6.3.1.0_SDK onDestroy")
        // Network work is cancelled first, then the pay singleton is released. Call this from the
        // host's own onDestroy.
        cancelScope()
        EyouGmPayV6.getInstance(activity).onDestroy()
    }

    fun isCurrency(context: Context): String {
        // Returns the raw stored string, "0" when the key is missing.
        var currency = SpUtils.getSpValue(context, "localCurrency", "0")
        LogUtil.d("currency:$currency")
        return currency
    }

    fun isTWDCurrency(context: Context): Boolean {
        var currency = SpUtils.getSpValue(context, "localCurrency", "0")
        LogUtil.d("currency:$currency")
        // True only for exactly "1". A missing key reads as "0" and gives false.
        return "1" == currency
    }

    fun ContinentId(context: Context): String {
        // A missing "continentId" reads as "1".
        val continentId = SpUtils.getSpValue(context, "continentId", "1")
        LogUtil.d("ContinentId:$continentId")
        return continentId
    }

    fun openBbs(activity: Activity, serverId: String, roleId: String, sdkUid: String) {
        LogUtil.d("EYOU_6.3.1.0_SDK Show Bbs")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid")
        // The ids are only logged. The dialog opens only when "isShowBBS" is exactly "1";
        // otherwise a toast explains that the board is unavailable.
        var isShowBBS = SpUtils.getSpValue(activity, "isShowBBS", "0")
        LogUtil.d("isShowBBS:$isShowBBS")
        if (isShowBBS == "1"){
            activity.runOnUiThread {
                EyouBBSDialog(activity)
            }
        } else {
            toastShort(activity, R.string.no_bbs_text)
        }
    }

    fun openBbsV2(activity: Activity, serverId: String, roleId: String, sdkUid: String) {
        LogUtil.d("EYOU_6.3.1.0_SDK Show Bbs")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid")
        // Skips the "isShowBBS" check that openBbs applies, so the board always opens.
        activity.runOnUiThread {
            EyouBBSDialog(activity)
        }
    }

    fun showOfflineActivity(activity: Activity, serverId: String, roleId: String, sdkUid: String) {
        LogUtil.d("EYOU_6.3.1.0_SDK Offline Activity")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid")
        activity.runOnUiThread {
            // The dialog is built on the UI thread, so the call may come from any thread, and it
            // receives all three ids.
            EyouOfflineActivityDialog(activity, serverId, roleId, sdkUid)
        }
    }

    fun deleteAccount(activity: Activity,sdkUid: String) {
        LogUtil.d("EYOU_6.3.1.0_SDK Delete Account")
        LogUtil.d("sdkUid:$sdkUid")
        // Built on the calling thread, unlike the BBS and offline dialogs.
        DeleteAccountTipsDialog(activity,sdkUid)
    }

    /**
     * Any exception yields "".
     */
    fun getGoogleAdvertId(activity: Activity): String {
        LogUtil.d("EYOU_6.3.1.0_SDK Google Advert Id")
        try {
            return DeviceUtils.getGoogleAdvertId(activity)
        } catch (e:Exception) {
            return ""
        }
    }

    /**
     * This uses the same fallback as getGoogleAdvertId: "" on exception.
     */
    fun getSettingId(activity: Activity): String {
        LogUtil.d("EYOU_6.3.1.0_SDK Setting Id")
        try {
            return DeviceUtils.getSettingId(activity)
        } catch (e:Exception) {
            return ""
        }
    }

    fun onResume(activity: Activity) {
        LogUtil.d("EYOU_6.3.1.0_SDK onResume")
        // Resuming the host activity dismisses any splash view still shown.
        SplashView.dismiss(activity)
    }

    /**
     * Every result is passed to Facebook, Google and LINE. Each one has to ignore request codes it
     * does not own.
     */
    fun onActivityResult(activity: Activity,requestCode:Int, resultCode:Int, data:Intent?) {
        LogUtil.d("EYOU_6.3.1.0_SDK onActivityResult")
        // Each manager gets the same unmodified arguments in turn. None of them can stop the
        // others from seeing the result.
        FacebookManager.onActivityResult(requestCode, resultCode, data)
        GoogleServiceManager.onActivityResult(requestCode, resultCode, data)
        LineManager.onActivityResult(activity, requestCode, resultCode, data)
    }
}
