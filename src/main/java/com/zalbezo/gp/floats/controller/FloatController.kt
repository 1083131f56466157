/*
 * Sends account and phone-binding requests and reports their results to listener interfaces. Each
 * request method shows its listener's loading state (except the FB link request) and runs the
 * matching FloatModelImpl call inside activity.launchCoroutine. It then dismisses loading and
 * passes the result to a parse method inside onMainThread. The parse methods treat status "1" as
 * success and call the listener's success or error callback. The two account-binding parsers also
 * save the username and an AES-encrypted password through SpUtils.
 */
package com.zalbezo.gp.floats.controller

import android.app.Activity
import com.zalbezo.gp.bean.BindPhoneCodeResultData
import com.zalbezo.gp.bean.CheckPhoneResultData
import com.zalbezo.gp.bean.EyouAccountBindResultData
import com.zalbezo.gp.bean.FloatFBResultData
import com.zalbezo.gp.bean.GetPhoneCodeResultData
import com.zalbezo.gp.bean.TouristBindResultData
import com.zalbezo.gp.bean.UpdatePwdByPhoneResultData
import com.zalbezo.gp.floats.callback.OnRequestBindPhoneListener
import com.zalbezo.gp.floats.callback.OnRequestCheckBindPhoneListener
import com.zalbezo.gp.floats.callback.OnRequestEyouAccountBindListener
import com.zalbezo.gp.floats.callback.OnRequestFBLinkListener
import com.zalbezo.gp.floats.callback.OnRequestGetPhoneCodeListener
import com.zalbezo.gp.floats.callback.OnRequestTouristBindListener
import com.zalbezo.gp.floats.callback.OnRequestUpdatePwdListener
import com.zalbezo.gp.floats.model.FloatModelImpl
import com.zalbezo.gp.network.launchCoroutine
import com.zalbezo.gp.network.onMainThread
import com.zalbezo.gp.utils.AESEncode
import com.zalbezo.gp.utils.SpUtils

class FloatController {

    /**
     * Built on first access, so no model exists until the first request; every request on this
     * controller then shares that one instance, and each controller holds its own.
     */
    val mModelImpl: FloatModelImpl by lazy {
        FloatModelImpl()
    }

    fun updatePwd(
        activity: Activity,
        areaCode: String,
        sdkUid: String,
        phone: String,
        oldPwd: String,
        newPwd: String,
        token: String,
        code: String,
        onRequestUpdatePwdListener: OnRequestUpdatePwdListener
    ) {
        // Loading is shown before the coroutine starts, and both blocks passed to launchCoroutine
        // dismiss it. The second block must keep that call, or the indicator stays up on whatever
        // path reaches it.
        onRequestUpdatePwdListener.showLoading()
        activity.launchCoroutine({
            val resultData: UpdatePwdByPhoneResultData =
                mModelImpl.updatePwd(activity, areaCode, sdkUid, phone, oldPwd, newPwd, token, code)
            // Dismissal and parsing run inside onMainThread, so every listener callback is made on
            // the main thread rather than from the coroutine body.
            onMainThread {
                onRequestUpdatePwdListener.dismissLoading()
                parseUpdatePwdData(activity, resultData, onRequestUpdatePwdListener)
            }
        }, {
            onRequestUpdatePwdListener.dismissLoading()
        }, true)
    }

    fun bindPhone(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        phone: String,
        areaCode: String,
        token: String,
        code: String,
        onRequestBindPhoneListener: OnRequestBindPhoneListener
    ) {
        onRequestBindPhoneListener.showLoading()
        activity.launchCoroutine({
            val resultData: BindPhoneCodeResultData =
                mModelImpl.bindPhone(activity, serverId, roleId, sdkUid, phone, areaCode, token, code)
            onMainThread {
                onRequestBindPhoneListener.dismissLoading()
                // Parsed inline rather than through a parse method: status "1" calls
                // onBindPhoneSuccess, and any other status passes the text of info to
                // onBindPhoneError.
                if (resultData.status == "1") {
                    onRequestBindPhoneListener.onBindPhoneSuccess()
                } else {
                    onRequestBindPhoneListener.onBindPhoneError(resultData.info.toString())
                }
            }
        }, {
            onRequestBindPhoneListener.dismissLoading()
        }, true)
    }

    fun getPhoneCode(
        activity: Activity,
        sdkUid: String,
        phone: String,
        areaCode: String,
        onRequestGetPhoneCodeListener: OnRequestGetPhoneCodeListener
    ) {
        onRequestGetPhoneCodeListener.showLoading()
        activity.launchCoroutine({
            val resultData: GetPhoneCodeResultData = mModelImpl.getPhoneCode(activity, sdkUid, phone, areaCode)
            onMainThread {
                onRequestGetPhoneCodeListener.dismissLoading()
                parsePhoneCodeData(activity, resultData, onRequestGetPhoneCodeListener)
            }
        }, {
            onRequestGetPhoneCodeListener.dismissLoading()
        }, true)
    }

    fun getFloatFBLink(activity: Activity, onRequestFBLinkListener: OnRequestFBLinkListener) {
        // Unlike the other requests, no loading is shown and the second block is empty, so the
        // listener hears only what parseFBLinkData reports. The third argument is false where
        // every other request passes true.
        activity.launchCoroutine({
            val resultData: FloatFBResultData = mModelImpl.getFloatFBLink(activity)
            onMainThread {
                parseFBLinkData(activity, resultData, onRequestFBLinkListener)
            }
        }, {
        }, false)
    }

    fun checkBindPhone(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        type: String,
        onRequestCheckBindPhoneListener: OnRequestCheckBindPhoneListener
    ) {
        onRequestCheckBindPhoneListener.showLoading()
        activity.launchCoroutine({
            // type goes to the model and is also handed back through onBind or onUnBind, so one
            // listener can tell which check a reply belongs to.
            val resultData: CheckPhoneResultData = mModelImpl.checkBindPhone(activity, serverId, roleId, sdkUid, type)
            onMainThread {
                onRequestCheckBindPhoneListener.dismissLoading()
                parseCheckBindPhoneData(activity, type, resultData, onRequestCheckBindPhoneListener)
            }
        }, {
            onRequestCheckBindPhoneListener.dismissLoading()
        }, true)
    }

    fun touristBind(
        activity: Activity,
        sdkUid: String,
        username: String,
        password: String,
        tour_username: String,
        tour_password: String,
        onRequestTouristBindListener: OnRequestTouristBindListener
    ) {
        onRequestTouristBindListener.showLoading()
        activity.launchCoroutine({
            val resultData: TouristBindResultData =
                mModelImpl.touristBind(activity, sdkUid, username, password, tour_username, tour_password)
            onMainThread {
                onRequestTouristBindListener.dismissLoading()
                // username and password go to the parser as well as to the model, because on
                // success the parser stores them locally.
                parseTouristBindData(activity, username, password, resultData, onRequestTouristBindListener)
            }
        }, {
            onRequestTouristBindListener.dismissLoading()
        }, true)
    }

    fun eyouAccountBind(
        activity: Activity,
        sdkUid: String,
        username: String,
        password: String,
        onRequestEyouAccountBindListener: OnRequestEyouAccountBindListener
    ) {
        onRequestEyouAccountBindListener.showLoading()
        activity.launchCoroutine({
            val resultData: EyouAccountBindResultData =
                mModelImpl.eyouAccountBind(activity, sdkUid, username, password)
            onMainThread {
                onRequestEyouAccountBindListener.dismissLoading()
                parseEyouAccountBindData(activity, username, password, resultData, onRequestEyouAccountBindListener)
            }
        }, {
            onRequestEyouAccountBindListener.dismissLoading()
        }, true)
    }

    /**
     * 解析 FB 链接数据
     */
    fun parseFBLinkData(
        activity: Activity,
        resultData: FloatFBResultData,
        onRequestFBLinkListener: OnRequestFBLinkListener
    ) {
        // On success, sharepic and url are read out of info, and the whole info object's text is
        // passed alongside them. On failure, the listener gets the status string rather than info.
        if (resultData.status == "1") {
            val sharepic: String = resultData.info.sharepic.toString()
            val url: String = resultData.info.url.toString()
            onRequestFBLinkListener.onGetFBLinkSuccess(
                sharepic,
                resultData.info.toString(),
                url
            )
        } else {
            onRequestFBLinkListener.onGetFBLinkError(
                resultData.status.toString()
            )
        }
    }

    /**
     * 解析 phone code 数据
     */
    fun parsePhoneCodeData(
        activity: Activity,
        resultData: GetPhoneCodeResultData,
        onRequestGetPhoneCodeListener: OnRequestGetPhoneCodeListener
    ) {
        // On success only the token is passed on. On failure the text of info is passed.
        if (resultData.status == "1") {
            onRequestGetPhoneCodeListener.onGetPhoneCodeSuccess(
                resultData.token.toString()
            )
        } else {
            onRequestGetPhoneCodeListener.onGetPhoneCodeError(
                resultData.info.toString()
            )
        }
    }

    /**
     * 解析 update pwd 数据
     */
    fun parseUpdatePwdData(
        activity: Activity,
        resultData: UpdatePwdByPhoneResultData,
        onRequestUpdatePwdListener: OnRequestUpdatePwdListener
    ) {
        // Only status "1" counts as success. Any other status hands the text of info to
        // onUpdatePwdError.
        if (resultData.status == "1") {
            onRequestUpdatePwdListener.onUpdatePwdSuccess()
        } else {
            onRequestUpdatePwdListener.onUpdatePwdError(resultData.info.toString())
        }
    }

    /**
     * 解析 checkBindPhone 数据
     */
    fun parseCheckBindPhoneData(
        activity: Activity,
        type: String,
        resultData: CheckPhoneResultData,
        onRequestCheckBindPhoneListener: OnRequestCheckBindPhoneListener
    ) {
        // Traced cases: status "1" with code "100" calls onUnBind. Code "109" calls onBind
        // whatever the status, e.g. status "0" with code "109". Status "1" with code "200" falls
        // through to onError.
        if (resultData.status == "1" && resultData.code == "100") {
            onRequestCheckBindPhoneListener.onUnBind(type)
        } else if (resultData.code == "109") {
            onRequestCheckBindPhoneListener.onBind(type)
        } else {
            onRequestCheckBindPhoneListener.onError(resultData.info.toString())
        }
    }

    /**
     * 解析 touristBind Data
     */
    fun parseTouristBindData(
        activity: Activity,
        username: String,
        password: String,
        resultData: TouristBindResultData,
        onRequestTouristBindListener: OnRequestTouristBindListener
    ) {
        if (resultData.status == "1") {
            // The success callback runs before the four values below are written, so code inside
            // it still reads the previously stored account.
            onRequestTouristBindListener.onTouristBindSuccess()
            // 更新保存的账号
            SpUtils.putSpValue(activity, "istour", "0")
            SpUtils.putSpValue(activity, "oneTour", true)
            SpUtils.putSpValue(activity, "username", username)
            // A new AESEncode is created for each save; the password is stored encrypted while the
            // username is stored as given.
            SpUtils.putSpValue(activity, "password", AESEncode().encrypt(password))
        } else {
            onRequestTouristBindListener.onTouristBindError(resultData.info.toString())
        }
    }

    /**
     * 解析 bindEyou Data
     */
    fun parseEyouAccountBindData(
        activity: Activity,
        username: String,
        password: String,
        resultData: EyouAccountBindResultData,
        onRequestEyouAccountBindListener: OnRequestEyouAccountBindListener
    ) {
        if (resultData.status == "1") {
            // As with tourist binding, the callback fires before storage changes. This path leaves
            // istour and oneTour untouched and sets eyou_is_bound to "1" instead.
            onRequestEyouAccountBindListener.onEyouAccountBindSuccess()
            // 更新保存的账号
            SpUtils.putSpValue(activity, "username", username)
            SpUtils.putSpValue(activity, "password", AESEncode().encrypt(password))
            // 标记为已绑定
            SpUtils.putSpValue(activity, "eyou_is_bound", "1")
        } else {
            // This error path reports message rather than info, unlike the other parsers.
            onRequestEyouAccountBindListener.onEyouAccountBindError(
                resultData.message.toString()
            )
        }
    }
}
