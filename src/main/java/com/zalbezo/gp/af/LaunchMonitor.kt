/*
 * Sends purchase, checkout, login, registration and custom game events to AppsFlyer, Facebook App
 * Events and Firebase Analytics for one Activity. init must run first, because it creates the
 * Firebase instance held in a lateinit field. Every method except payAfTrack and registrationTrack
 * reads that field, so calling them earlier throws UninitializedPropertyAccessException. A
 * per-user SharedPreferences flag, set to "0" by registrationTrack or by the first loginTrack,
 * decides whether a login is also reported as a registration.
 */
package com.zalbezo.gp.af

import android.app.Activity
import android.os.Bundle
import com.appsflyer.AppsFlyerLib
import com.zalbezo.gp.utils.BigDecimalUtils
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SingletonHolder
import com.zalbezo.gp.utils.SpUtils
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import java.math.BigDecimal
import java.util.Currency

class LaunchMonitor private constructor(private val activity: Activity) {
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * currencyCode becomes AppsFlyer's currency setting, and a gg_sdk_init event with no
     * parameters is logged as soon as Firebase is ready.
     */
    fun init(currencyCode: String) {
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId(activity))
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setCurrencyCode(currencyCode)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        //google埋点  初始化
        val bundle: Bundle = Bundle()
        mFirebaseAnalytics.logEvent("gg_sdk_init", bundle)
    }

    fun payPreTrack(currencyCode: String, money: String) {
        //af
        var eventValues = HashMap<String, Any>()
        eventValues["af_price"] = money
        AppsFlyerLib.getInstance()
            .logEvent(activity, "af_initiated_checkout", eventValues)
        //fb
        val params = Bundle()
        params.putString("fb_currency", currencyCode)
        val logger: AppEventsLogger = AppEventsLogger.newLogger(activity)
        logger.logEvent(
            "fb_mobile_initiated_checkout",
            BigDecimalUtils.subZeroAndDot(money)!!.toDouble(),
            params
        )
        //gg
        var bundle: Bundle = Bundle()
        mFirebaseAnalytics.logEvent("begin_checkout", bundle)
    }

    fun payAfTrack(money: String) {
        // The only guarded call in this class: an AppsFlyer failure is printed instead of thrown.
        try {
            val eventValues = HashMap<String, Any>()
            eventValues["af_revenue"] = money
            AppsFlyerLib.getInstance().logEvent(activity, "af_purchase", eventValues)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun payTrack(currencyCode: String, money: String) {
        //fb
        val logger = AppEventsLogger.newLogger(activity)
        logger.logPurchase(BigDecimal(money), Currency.getInstance(currencyCode))
        //gg
        val bundle = Bundle()
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, money.toDouble());
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
        mFirebaseAnalytics.logEvent("gg_purchase", bundle)
        LogUtil.d("payTrack打点")
    }

    fun loginTrack(userID: String, loginType: String) {
        LogUtil.d("sdk_login_completed")
        // The flag defaults to "1" when this user has no key, so the first login seen on this
        // device reports both registration and login and then stores "0". Later calls take the
        // else branch and report login only, while sdk_login_completed goes to AppsFlyer and
        // Firebase on every call.
        val isLogFlag = SpUtils.getSpValue(
            activity,
            "firestLoginGame_$userID",
            "1"
        )
        val eventValues: HashMap<String, Any> = HashMap()
        AppsFlyerLib.getInstance().logEvent(activity, "sdk_login_completed", eventValues)
        //gg
        mFirebaseAnalytics.logEvent("gg_sdk_login_completed", Bundle())
        if (isLogFlag == "1") {
            LogUtil.d("打点注册和登录")
            SpUtils.putSpValue(activity, "firestLoginGame_$userID", "0")
            //af
            AppsFlyerLib.getInstance().logEvent(activity, "Registration", HashMap<String, Any>())
            //fb
            AppEventsLogger.newLogger(activity).logEvent("fb_mobile_complete_registration")
            //af
            AppsFlyerLib.getInstance().logEvent(activity, "af_login", HashMap<String, Any?>())
            //fb
            AppEventsLogger.newLogger(activity).logEvent("fb_mobile_complete_login")
            //gg
            mFirebaseAnalytics.logEvent("sign_up", Bundle())
            mFirebaseAnalytics.logEvent("login", Bundle())
        } else {
            LogUtil.d("打点登录")
            //af
            AppsFlyerLib.getInstance().logEvent(activity, "af_login", HashMap<String, Any?>())
            //fb
            AppEventsLogger.newLogger(activity).logEvent("fb_mobile_complete_login")
            //gg
            mFirebaseAnalytics.logEvent("login", Bundle())
        }
    }

    fun registrationTrack(userId: String, registrationType: String) {
        val eventValues: HashMap<String, Any> = HashMap()
        AppsFlyerLib.getInstance().logEvent(activity, "sdk_login_completed", eventValues)
        LogUtil.d("打点注册")
        // Writing "0" means a later loginTrack for the same user skips the registration events,
        // which this method sends below.
        SpUtils.putSpValue(activity, "firestLoginGame_$userId", "0")
        //af
        AppsFlyerLib.getInstance().logEvent(activity, "Registration", HashMap<String, Any>())
        //fb
        val logger: AppEventsLogger = AppEventsLogger.newLogger(activity)
        logger.logEvent("fb_mobile_complete_registration")
        logger.logEvent("fb_mobile_complete_login")
    }

    fun track(event: String) {
        LogUtil.d("track 打点");
        LogUtil.d("event:$event");
        //gg
        val bundle: Bundle = Bundle()
        // Each SDK gets its own name: for event "level_up", Firebase receives gg_level_up,
        // Facebook fb_level_up and AppsFlyer level_up, all without parameters.
        mFirebaseAnalytics.logEvent("gg_$event", bundle)
        //fb
        val logger = AppEventsLogger.newLogger(activity)
        logger.logEvent("fb_$event")
        //af
        val eventValues = HashMap<String, Any>()
        AppsFlyerLib.getInstance().logEvent(activity, event, eventValues)
    }

    fun track(
        serverId: String,
        roleId: String,
        sdkUid: String,
        level: String,
        event: String
    ) {
        LogUtil.d("track 打点");
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid,level:$level,event:$event");
        //gg
        val bundle: Bundle = Bundle()
        bundle.putString("serverid", serverId)
        bundle.putString("roleid", roleId)
        bundle.putString("sdkuid", sdkUid)
        bundle.putString("level", level)
        mFirebaseAnalytics.logEvent(event, bundle)
        //fb
        val logger = AppEventsLogger.newLogger(activity)
        val params = Bundle()
        params.putString("serverid", serverId)
        params.putString("roleid", roleId)
        params.putString("sdkuid", sdkUid)
        params.putString("level", level)
        logger.logEvent("fb_$event", params)
        //af
        val eventValues = HashMap<String, Any>()
        eventValues["serverid"] = serverId
        eventValues["roleid"] = roleId
        eventValues["sdkuid"] = sdkUid
        eventValues["level"] = level
        AppsFlyerLib.getInstance().logEvent(activity, event, eventValues)
    }

    companion object:SingletonHolder<LaunchMonitor,Activity>(::LaunchMonitor)
}
