/*
 * Runs the settings request in a coroutine, then checks the response status on the main thread. On
 * success it stores each server flag as a string in shared preferences and builds an
 * ActiveInfoConfig from those stored values. Failures reach the listener's error callback, whether
 * thrown in the coroutine or signalled by a status other than "1". The isShow helpers each read
 * stored keys back and treat only the text "1" as true.
 */
package com.zalbezo.gp.service.controller

import android.app.Activity
import android.content.Context

import com.zalbezo.gp.bean.GetServiceResultData
import com.zalbezo.gp.config.ActiveInfoConfig
import com.zalbezo.gp.network.launchCoroutine
import com.zalbezo.gp.network.onMainThread
import com.zalbezo.gp.service.callback.OnRequestServiceListener
import com.zalbezo.gp.service.model.ServiceModelImpl
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils

class ServiceController {

    /**
     * It is created on first use and then reused by every request from this controller.
     */
    val mModelImpl by lazy { ServiceModelImpl() }

    fun getActiveInfo(
        activity: Activity, serverId: String, roleId: String, sdkUid: String,
        onRequestServiceListener: OnRequestServiceListener
    ) {
        launchCoroutine(activity, {
            val data = mModelImpl.getActiveInfo(activity, serverId, roleId, sdkUid)
            // hand the result over to the main thread
            onMainThread {
                parseData(activity, data, onRequestServiceListener)
            }
        }, {
            // This runs when the request block fails. A missing exception message turns into the
            // text "null".
            onRequestServiceListener.onRequestServiceError("${it.message}")
        }, false)

    }

    fun parseData(
        activity: Activity,
        resultData: GetServiceResultData, onRequestServiceListener: OnRequestServiceListener
    ) {
        // Only status "1" counts as success. Any other value goes to the error branch, with msg
        // passed as text.
        if (resultData.status == "1") {

            val share = resultData.share.toString()
            val invite = resultData.invite.toString()
            val like = resultData.like.toString()
            val rateflag = resultData.rate_flag.toString()
            val paymentflag = resultData.payment_flag.toString()
            val fbflag = resultData.fb_flag.toString()
            val showBbs = resultData.show_bbs.toString()
            val fbGroup = resultData.fb_group_flag.toString()
            // show_bbs is stored twice, under both showBbs and isShowBBS.
            val isShowBBS = resultData.show_bbs.toString()
            val delAccountFlag = resultData.isDeleteAccount.toString()
            val offlineFlag = resultData.isOfflineActivity.toString()

            // The flags must be written first, because the isShow helpers below read them back
            // from preferences rather than from resultData. A null field would be stored as the
            // text null, which the helpers treat as false.
            SpUtils.putSpValue(activity, "invite", invite)
            SpUtils.putSpValue(activity, "share", share)
            SpUtils.putSpValue(activity, "like", like)
            SpUtils.putSpValue(activity, "rateflag", rateflag)
            SpUtils.putSpValue(activity, "paymentflag", paymentflag)
            SpUtils.putSpValue(activity, "fbflag", fbflag)
            SpUtils.putSpValue(activity, "showBbs", showBbs)
            SpUtils.putSpValue(activity, "fb_group", fbGroup)
            SpUtils.putSpValue(activity, "isShowBBS", isShowBBS)
            SpUtils.putSpValue(activity, "del_account_flag", delAccountFlag)
            SpUtils.putSpValue(activity, "offline_flag", offlineFlag)

            // Example: payment_flag 1 and fb_flag 0 give isShowMorePay true and isShowFbButton
            // false. The fields set to a literal false ignore the response.
            onRequestServiceListener.onRequestServiceSuccess(
                ActiveInfoConfig(
                    isShowFbButton = isShowFbButton(activity),
                    isShowMorePay = isShowMorePay(activity),
                    isShowFbEffect = isShowFbEffect(activity),
                    isShowEvalButton = isShowEvalButton(activity),
                    isShowLicense = false,
                    isShowBBS = false,
                    isBackground = false,
                    isShowForum = false,
                    isShowUserCenter = false,
                    isShowDelAccount = isShowDeleteAccount(activity),
                    isShowOfflineActivity = isShowOfflineActivity(activity),
                    isShowGoogleLicense = false,
                )
            )
        } else {
            onRequestServiceListener.onRequestServiceError(resultData.msg.toString())
        }
    }

    /**
     * The value is read again on each call, so a flag stored by an earlier successful request
     * still applies.
     */
    fun isShowMorePay(context: Context): Boolean {
        val paymentflag =
            SpUtils.getSpValue(context, "paymentflag", "0")
        LogUtil.d("paymentflag＝＝＝＝＝＝＝$paymentflag")
        return ("1" == paymentflag)
    }

    fun isShowFbButton(context: Context): Boolean {
        val fbflag = SpUtils.getSpValue(context, "fbflag", "0")
        LogUtil.d("fbflag＝＝＝＝＝＝＝$fbflag")
        return ("1" == fbflag)
    }

    fun isShowEvalButton(context: Context): Boolean {
        val rateflag = SpUtils.getSpValue(context, "rateflag", "0")
        LogUtil.d("rateflag＝＝＝＝＝＝＝$rateflag")
        return ("1" == rateflag)
    }

    fun isShowDeleteAccount(context: Context): Boolean {
        val flag = SpUtils.getSpValue(context, "del_account_flag", "0")
        LogUtil.d("del_account_flag＝＝＝＝＝＝＝$flag")
        return ("1" == flag)
    }

    fun isShowOfflineActivity(context: Context): Boolean {
        val flag = SpUtils.getSpValue(context, "offline_flag", "0")
        LogUtil.d("offline_flag＝＝＝＝＝＝＝$flag")
        return ("1" == flag)
    }


    /**
     * Returns true when any of like, invite, share or fb_effect is "1". fb_effect is not written
     * here and defaults to "1", so with no stored value this returns true even when the other
     * three are "0".
     */
    fun isShowFbEffect(context: Context): Boolean {
        val like = SpUtils.getSpValue(context, "like", "0")
        val invite = SpUtils.getSpValue(context, "invite", "0")
        val share = SpUtils.getSpValue(context, "share", "0")
        val fbEffect = SpUtils.getSpValue(context, "fb_effect", "1")
        return ("1" == like || "1" == invite || "1" == share || "1" == fbEffect)
    }

}
