/*
 * Runs the SDK's sign-in flows (own account, tourist, Google, Facebook) plus a local-currency
 * lookup and a login-tracking report. Each public method checks its input or first obtains
 * third-party credentials, shows loading through the listener, runs one LoginModelImpl request
 * inside activity.launchCoroutine, then on the main thread passes the result to a private parse
 * method. The parsers turn the returned status and code strings into listener success or error
 * calls and save session values through SpUtils under keys such as istour, username and password.
 * The "oneTour" preference, read with a default of true, decides whether the tourist entry points
 * register first or log in directly.
 */
package com.zalbezo.gp.login.login.controller

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.CodeData
import com.zalbezo.gp.bean.EyouLoginResultData
import com.zalbezo.gp.bean.EyouRegResultData
import com.zalbezo.gp.bean.FBLoginResultData
import com.zalbezo.gp.bean.GoogleLoginResultData
import com.zalbezo.gp.bean.LocalCurrencyResultData
import com.zalbezo.gp.ext.toastShort
import com.zalbezo.gp.facebook.FacebookManager
import com.zalbezo.gp.facebook.OnFacebookLoginListener
import com.zalbezo.gp.google.GoogleServiceManager
import com.zalbezo.gp.google.OnGoogleLoginListener
import com.zalbezo.gp.login.login.callback.OnRequestLocalCurrencyListener
import com.zalbezo.gp.login.login.callback.OnRequestLoginListener
import com.zalbezo.gp.login.login.callback.OnRequestUserLoginTrackListener
import com.zalbezo.gp.login.login.model.LoginModelImpl
import com.zalbezo.gp.network.launchCoroutine
import com.zalbezo.gp.network.onMainThread
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.DeviceUtils
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils
import com.facebook.AccessToken
import com.facebook.login.LoginResult
import org.json.JSONObject

/**
 * 登录类
 */
class LoginController {
    /**
     * Created on first use and then shared by every request this controller makes, so all flows go
     * through one model instance.
     */
    val mModelImpl: LoginModelImpl by lazy { LoginModelImpl() }

    /**
     * Eyou登录
     */
    fun getLoginForEyou(
        activity: Activity,
        username: String,
        pwd: String,
        onRequestLoginListener: OnRequestLoginListener
    ) {
        // Both fields must be non-empty before any request runs; otherwise the listener gets a
        // localized error and no loading indicator is shown.
        if (!StringUtils.isNullOrEmpty(username) && !StringUtils.isNullOrEmpty(pwd)) {
            onRequestLoginListener.showLoading()
            // Across this file the second lambda passed to launchCoroutine only dismisses the
            // loading indicator, so that path reports no error text to the listener.
            activity.launchCoroutine({
                val resultData = mModelImpl.getLoginForEyou(activity, username, pwd)
                onMainThread {
                    onRequestLoginListener.dismissLoading()
                    // "0" marks a non-tourist login, so parseEyouLoginData stores istour as "0"
                    // and skips the tour_username and tour_password keys.
                    parseEyouLoginData(activity, "0", username, pwd, resultData, onRequestLoginListener)
                }
            }, { onRequestLoginListener.dismissLoading() }, true)
        } else {
            val errorString = activity.getString(R.string.username_password_uncomplete_text)
            onRequestLoginListener.onLoginError(errorString)
        }
    }

    /**
     * 获取用户登录情况 埋点上报
     */
    fun getUserLoginTrack(
        activity: Activity,
        userId: String,
        onRequestUserLoginTrackListener: OnRequestUserLoginTrackListener
    ) {
        // Runs without a loading indicator, and its second lambda does nothing, so only the parsed
        // result reaches the listener.
        activity.launchCoroutine(
            {
                val resultData = mModelImpl.getUserLoginTrack(activity, userId)
                onMainThread { parseInstallInfoTrackData(resultData, onRequestUserLoginTrackListener) }
            }, {}, false
        )
    }

    /**
     * Google登录
     */
    fun getLoginForGoogle(activity: Activity, onRequestLoginListener: OnRequestLoginListener) {
        // The server request starts only after GoogleServiceManager reports success with an
        // account id and email, and loading is shown only from that point.
        GoogleServiceManager.getGoogleLoginInfo(activity, object : OnGoogleLoginListener {
            override fun onSuccess(accId: String, email: String) {
                onRequestLoginListener.showLoading()
                activity.launchCoroutine({
                    val resultData = mModelImpl.getLoginForGoogle(activity, accId, email)
                    onMainThread {
                        onRequestLoginListener.dismissLoading()
                        parseGoogleLoginData(activity, resultData, onRequestLoginListener)
                    }
                }, { onRequestLoginListener.dismissLoading() }, true)
            }

            // A Google error is shown only as a toast; the login listener is not told. A cancel
            // (below) is ignored completely.
            override fun onError(error: String) {
                activity.toastShort(activity.getString(R.string.link_error))
            }

            override fun onCancel() {}
        })
    }

    /**
     * 自动Facebook登录 判断有无token,无token再facebook登录,有token直接请求服务器登录
     */
    fun getLoginForFB(activity: Activity, onRequestLoginListener: OnRequestLoginListener) {
        val accessToken: AccessToken? = FacebookManager.getCurrentAccessToken()
        // An existing token that has not expired skips the Facebook login dialog and goes straight
        // to the server. A null or expired token goes through FacebookManager.facebookLogin first.
        if (accessToken != null && !accessToken.isExpired) {
            val myToken = accessToken.token
            LogUtil.d("accessToken is not expired")
            autoFacebookLogin(activity, myToken, onRequestLoginListener)
        } else {
            LogUtil.d("accessToken is expired,loginPermission")
            FacebookManager.facebookLogin(activity, object : OnFacebookLoginListener {
                override fun onSuccess(result: LoginResult) {
                    LogUtil.d("accessToken getSuccess")
                    autoFacebookLogin(activity, result.accessToken.token, onRequestLoginListener)
                }

                override fun onError(error: String) {
                    LogUtil.d("facebook error:$error")
                    // The listener gets a fixed "facebook error" text, while the detailed error
                    // reaches only the log. A cancel is only logged.
                    onRequestLoginListener.onLoginError("facebook error")
                }

                override fun onCancel() {
                    LogUtil.d("facebook cancel")
                }
            })
        }
    }

    /**
     * 自动Facebook登录
     */
    private fun autoFacebookLogin(activity: Activity, accessToken: String?, onRequestLoginListener: OnRequestLoginListener) {
        onRequestLoginListener.showLoading()
        activity.launchCoroutine({
            LogUtil.d("autoFacebookLogin onStart")
            // Because accessToken is declared nullable, toString() turns a null token into the
            // text "null" rather than throwing.
            val resultData = mModelImpl.getLoginForFB(activity, accessToken.toString())
            onMainThread {
                onRequestLoginListener.dismissLoading()
                parseFBLoginData(activity, resultData, onRequestLoginListener)
            }
        }, { onRequestLoginListener.dismissLoading() }, true)
    }

    /**
     * Facebook 获取个人信息,上传个人信息
     */
    fun uploadFBUserInfo(activity: Activity, user: JSONObject) {
        // Nothing is done with the upload's result: the main-thread block is empty and failures
        // are ignored.
        activity.launchCoroutine(
            {
                mModelImpl.uploadFBUserInfo(activity, user)
                onMainThread { }
            }, {}, false
        )
    }


    /**
     * 试玩一键登录
     */
    fun getDefaultLoginForTourist(activity: Activity, username: String, password: String, onRequestLoginListener: OnRequestLoginListener) {
        // While oneTour is true (its default when unset), this method tries to register the given
        // credentials. Once it is false, it goes straight to touristLogin.
        if (SpUtils.getSpValue(activity, "oneTour", true)) {
            onRequestLoginListener.showLoading()
            activity.launchCoroutine({
                val resultData = mModelImpl.getRegisterForTourist(activity, username, password)
                // Unlike the other success paths, this block does not call dismissLoading before
                // parsing.
                onMainThread { parseTouristLoginData(activity, username, password, resultData, onRequestLoginListener) }
            }, { onRequestLoginListener.dismissLoading() }, true)
        } else {
            touristLogin(activity, username, password, onRequestLoginListener)
        }
    }

    /**
     * 试玩登录或注册
     */
    fun getLoginForTourist(activity: Activity, onRequestLoginListener: OnRequestLoginListener) {
        // androidId 无效时改用 settingId 作为试玩帐号
        val androidId = DeviceUtils.getAndroidId(activity)
        val settingId = DeviceUtils.getSettingId(activity)
        // The device id becomes both the tourist username and the stored account name. When
        // androidId is empty or equals the literal compared here, settingId is used instead.
        val deviceId = if (!StringUtils.isNullOrEmpty(androidId) && androidId != "00000000-0000-0000-0000-000000000000")
            androidId
        else
            settingId
        LogUtil.d("TouristDeviceId:$deviceId")

        if (SpUtils.getSpValue(activity, "oneTour", true)) {
            onRequestLoginListener.showLoading()
            activity.launchCoroutine(
                {
                    // Registration always uses the fixed password literal, and the same literal is
                    // passed on to parsing and to touristLogin so that it gets stored.
                    val resultData = mModelImpl.getRegisterForTourist(activity, deviceId, "eyou123456")
                    onMainThread {
                        LogUtil.d("getLoginForTourist onResult:$resultData")
                        onRequestLoginListener.dismissLoading()
                        parseTouristLoginData(activity, deviceId, "eyou123456", resultData, onRequestLoginListener)
                    }
                }, {
                    onRequestLoginListener.dismissLoading()
                }, true
            )
        } else {
            touristLogin(activity, deviceId, "eyou123456", onRequestLoginListener)
        }
    }

    /**
     * 试玩登录
     */
    private fun touristLogin(activity: Activity, deviceId: String, password: String, onRequestLoginListener: OnRequestLoginListener) {
        onRequestLoginListener.showLoading()
        activity.launchCoroutine({
            val resultData = mModelImpl.getLoginForTourist(activity)
            onMainThread {
                onRequestLoginListener.dismissLoading()
                parseEyouLoginData(activity, "1", deviceId, password, resultData, onRequestLoginListener)
            }
        }, { onRequestLoginListener.dismissLoading() }, true)
    }

    /**
     * 获取本地货币类型
     */
    fun getLocalCurrency(activity: Activity, onRequestLocalCurrencyListener: OnRequestLocalCurrencyListener) {
        // No loading indicator is shown. Failures inside the coroutine fall to an empty lambda, so
        // the listener hears only about parsed results.
        activity.launchCoroutine({
            val resultData = mModelImpl.getLocalCurrency(activity)
            onMainThread { parseLocalCurrencyData(activity, resultData, onRequestLocalCurrencyListener) }
        }, { }, false)
    }

    /**
     * 试玩结果解析
     */
    private fun parseTouristLoginData(activity: Activity, deviceId: String, password: String, resultData: EyouRegResultData, onRequestLoginListener: OnRequestLoginListener) {
        // Success needs both code "100" and status "1". For example, code "100" with status "0"
        // goes to the else branch and, since "100" has no case there, reports resultData.msg.
        if (resultData.code == "100" && resultData.status == "1") {
            // The listener is notified before the preferences below are written, so during this
            // call SpUtils still holds the earlier values.
            onRequestLoginListener.onLoginSuccess("TouristLogin", resultData.uid.toString())
            SpUtils.putSpValue(activity, "userId", resultData.uid.toString())
            SpUtils.putSpValue(activity, "istour", "1")
            SpUtils.putSpValue(activity, "username", deviceId)
            // The password is kept twice: AES-encrypted under "password" and as given under
            // "tour_password".
            SpUtils.putSpValue(activity, "password", AESEncode().encrypt(password))
            SpUtils.putSpValue(activity, "tour_username", deviceId)
            SpUtils.putSpValue(activity, "tour_password", password)
        } else {
            when (resultData.code) {
                "101" -> {
                    onRequestLoginListener.onLoginError(activity.getString(R.string.username_verification_failure_text))
                    return
                }
                "102" -> {
                    onRequestLoginListener.onLoginError(activity.getString(R.string.program_error_text))
                    return
                }
                "103" -> {
                    onRequestLoginListener.onLoginError(activity.getString(R.string.password_verification_failure_text))
                    return
                }
                "105" -> {
                    onRequestLoginListener.onLoginError(activity.getString(R.string.email_verification_failure_text))
                    return
                }
                "254" -> {
                    onRequestLoginListener.onLoginError(activity.getString(R.string.account_deactivated_text))
                    return
                }
                "401" -> {
                    // Code "401" turns oneTour off for good and retries at once through
                    // touristLogin. After that, both tourist entry points skip registration.
                    SpUtils.putSpValue(activity, "oneTour", false)
                    touristLogin(activity, deviceId, password, onRequestLoginListener)
                    return
                }
                else -> onRequestLoginListener.onLoginError(resultData.msg.toString())
            }
        }
    }

    /**
     * Google解析登录数据
     */
    private fun parseGoogleLoginData(
        activity: Activity,
        resultData: GoogleLoginResultData,
        onRequestLoginListener: OnRequestLoginListener
    ) {
        // A status of "1" counts as success for Google, whatever the code. Here the preferences
        // are written before the listener is called.
        if (resultData.status == "1") {
            SpUtils.putSpValue(activity, "eyou_is_bound", resultData.eyou_is_bound.toString())
            SpUtils.putSpValue(activity, "istour", "0")
            onRequestLoginListener.onLoginSuccess("googleLogin", resultData.uid.toString())
        } else {
            onRequestLoginListener.onLoginError(resultData.msg.toString())
        }
    }

    /**
     * Facebook解析登录数据
     */
    private fun parseFBLoginData(
        activity: Activity,
        resultData: FBLoginResultData,
        onRequestLoginListener: OnRequestLoginListener
    ) {
        // Facebook success is status "2", not "1" as in the other parsers. A Facebook reply with
        // status "1" is therefore reported as an error with its msg.
        if (resultData.status == "2") {
            SpUtils.putSpValue(activity, "eyou_is_bound", resultData.eyou_is_bound.toString())
            SpUtils.putSpValue(activity, "istour", "0")
            onRequestLoginListener.onLoginSuccess("fbLogin", resultData.uid.toString())
        } else {
            onRequestLoginListener.onLoginError(resultData.msg.toString())
        }
    }

    /**
     * 本地货币解析
     */
    private fun parseLocalCurrencyData(
        activity: Activity,
        resultData: LocalCurrencyResultData,
        onRequestLocalCurrencyListener: OnRequestLocalCurrencyListener
    ) {
        // On success the currency code, continent id, IP and IP geo are all saved before the
        // listener runs.
        if (resultData.status == "1") {
            SpUtils.putSpValue(activity, "localCurrency", resultData.code.toString())
            SpUtils.putSpValue(activity, "continentId", resultData.continentId.toString())
            SpUtils.putSpValue(activity, "localIp", resultData.ip.toString())
            SpUtils.putSpValue(activity, "localIpGeo", resultData.ipGeo.toString())
            onRequestLocalCurrencyListener.onGetLocalCurrencySuccess()
        } else {
            // On failure localCurrency and continentId both default to "1". localIp and localIpGeo
            // keep whatever value they had before.
            SpUtils.putSpValue(activity, "localCurrency", "1")
            SpUtils.putSpValue(activity, "continentId", "1")
            onRequestLocalCurrencyListener.onGetLocalCurrencyError("检测不到local失败")
        }
    }

    /**
     * 安装用户登录跟踪解析
     */
    private fun parseInstallInfoTrackData(
        resultData: CodeData,
        onRequestUserLoginTrackListener: OnRequestUserLoginTrackListener
    ) {
        // With status "1" but a code other than "100", neither callback fires, so the listener
        // hears nothing.
        if (resultData.status == "1") {
            if (resultData.code == "100") {
                onRequestUserLoginTrackListener.onRequestUserLoginTrackSuccess()
            }
        } else {
            onRequestUserLoginTrackListener.onRequestUserLoginTrackError(resultData.message.toString())
        }
    }

    /**
     * Eyou结果解析
     */
    private fun parseEyouLoginData(
        activity: Activity,
        isTour: String,
        username: String,
        pwd: String,
        resultData: EyouLoginResultData,
        onRequestLoginListener: OnRequestLoginListener
    ) {
        // Both status "1" and code "100" are required. Any other pair falls to the code switch,
        // where unlisted codes report the server's msg.
        if (resultData.status == "1" && resultData.code == "100") {
            // The uid comes from sdkuid, not uid as in the tourist and social parsers. The
            // listener is called before the session values are saved.
            onRequestLoginListener.onLoginSuccess("eyouLogin", resultData.sdkuid.toString())
            SpUtils.putSpValue(activity, "istour", isTour)
            SpUtils.putSpValue(activity, "username", username)
            SpUtils.putSpValue(activity, "password", AESEncode().encrypt(pwd))
            // Only tourist logins (isTour "1", from touristLogin) also save the unencrypted
            // username and password under the tour_ keys.
            if (isTour == "1") {
                SpUtils.putSpValue(activity, "tour_username", username)
                SpUtils.putSpValue(activity, "tour_password", pwd)
            }
        } else {
            // The codes handled here differ from those in parseTouristLoginData. This parser adds
            // 201, 202 and 203 and has no case for 102, 105 or 401.
            when (resultData.code) {
                "101" -> {
                    onRequestLoginListener.onLoginError(activity.getString(R.string.username_verification_failure_text))
                    return
                }
                "103" -> {
                    onRequestLoginListener.onLoginError(activity.getString(R.string.password_verification_failure_text))
                    return
                }
                "201" -> {
                    onRequestLoginListener.onLoginError(activity.getString(R.string.username_not_registerd_text))
                    return
                }
                "202" -> {
                    onRequestLoginListener.onLoginError(activity.getString(R.string.password_error_text))
                    return
                }
                "203" -> {
                    onRequestLoginListener.onLoginError(activity.getString(R.string.network_error_text))
                    return
                }
                "254" -> {
                    onRequestLoginListener.onLoginError(activity.getString(R.string.account_deactivated_text))
                    return
                }
                else -> onRequestLoginListener.onLoginError(resultData.msg.toString())
            }
        }
    }
}
