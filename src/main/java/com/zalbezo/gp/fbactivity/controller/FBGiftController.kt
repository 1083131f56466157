/*
 * Runs three server requests for a game role (like list, invite list, share) and turns each reply
 * into listener callbacks. Each get method shows the listener's loading state and runs the
 * matching FBGiftModelImpl call inside launchCoroutine. In the onMainThread block it dismisses
 * loading and passes the reply to its parse method, which branches on the reply's status as a
 * string. The lazily built model is the only shared state.
 */
package com.zalbezo.gp.fbactivity.controller

import android.app.Activity

import com.zalbezo.gp.bean.FBInviteListResultData
import com.zalbezo.gp.bean.FBLikeListResultData
import com.zalbezo.gp.bean.FBShareResultData
import com.zalbezo.gp.fbactivity.callback.OnRequestFBInviteListListener
import com.zalbezo.gp.fbactivity.callback.OnRequestFBLikeListListener
import com.zalbezo.gp.fbactivity.callback.OnRequestFBShareListener
import com.zalbezo.gp.fbactivity.model.FBGiftModelImpl
import com.zalbezo.gp.network.launchCoroutine
import com.zalbezo.gp.network.onMainThread

class FBGiftController {

    /**
     * The model is built on first use and then reused by all three requests.
     */
    val mModelImpl: FBGiftModelImpl by lazy {
        FBGiftModelImpl()
    }

    fun getFBLikeList(activity: Activity, serverId: String, roleId: String, sdkUid: String, cText: String, onRequestFBLikeListListener: OnRequestFBLikeListListener) {
        onRequestFBLikeListListener.showLoading()
        // The second block passed to launchCoroutine also dismisses loading, so the indicator is
        // cleared on that path as well.
        launchCoroutine(activity, {
            val data = mModelImpl.getFBLikeList(activity, serverId, roleId, sdkUid, cText)
            onMainThread {
                onRequestFBLikeListListener.dismissLoading()
                // Loading is dismissed before parsing, so the result callback runs with the
                // indicator already gone.
                parseFBLikeData(activity, data, onRequestFBLikeListListener)
            }
        }, {
            onRequestFBLikeListListener.dismissLoading()
        }, true)
    }

    fun parseFBLikeData(activity: Activity, resultData: FBLikeListResultData, onRequestFBLikeListListener: OnRequestFBLikeListListener) {
        // A reply with status 2 sends explain, likelink and data to the success callback, and
        // status 0 sends code and msg to the error callback. There is no else branch, so any other
        // status ends with loading dismissed and no callback.
        when (resultData.status.toString()) {
            "2" -> onRequestFBLikeListListener.onGetFBLikeListSuccess(resultData.explain.toString(), resultData.likelink.toString(), resultData.data)
            "0" -> onRequestFBLikeListListener.onGetFBLikeListError(code = resultData.code.toString(), error = resultData.msg.toString())
        }
    }

    fun getFBInviteList(activity: Activity, serverId: String, roleId: String, sdkUid: String, isInvite: Boolean, fbId: String, activeId: String, cText: String, onRequestFBInviteListListener: OnRequestFBInviteListListener) {
        onRequestFBInviteListListener.showLoading()
        launchCoroutine(activity, {
            // The invite flag, fbId and activeId go to the model unchanged.
            val data = mModelImpl.getFBInviteList(activity, serverId, roleId, sdkUid, isInvite, fbId, activeId, cText)
            onMainThread {
                onRequestFBInviteListListener.dismissLoading()
                parseFBInviteData(activity, data, onRequestFBInviteListListener)
            }
        }, {
            onRequestFBInviteListListener.dismissLoading()
        }, true)
    }

    fun parseFBInviteData(activity: Activity, resultData: FBInviteListResultData, onRequestFBInviteListListener: OnRequestFBInviteListListener) {
        // Status 2 gives success with id, invite text, and max and current invite counts as
        // strings. Status 1 means there is no invite activity. Every other status, including 0,
        // reaches the error callback.
        when (resultData.status.toString()) {
            "2" -> onRequestFBInviteListListener.onGetFBInviteListSuccess(resultData.id.toString(), resultData.invitelang.toString(), resultData.maxinvitenum.toString(), resultData.invitenum.toString(), resultData.explain.toString(), resultData.data)
            "1" -> onRequestFBInviteListListener.onNoFBInviteActivity()
            else -> onRequestFBInviteListListener.onGetFBInviteListError(code = resultData.code.toString(), error = resultData.msg.toString())
        }
    }

    fun getFBShare(activity: Activity, serverId: String, roleId: String, sdkUid: String, sharedTag: String, hasShared: Boolean, shareId: String, cText: String, onRequestFBShareListener: OnRequestFBShareListener) {
        onRequestFBShareListener.showLoading()
        launchCoroutine(activity, {
            // sharedTag, hasShared and shareId go to the model unchanged.
            val data = mModelImpl.getFBShare(activity, serverId, roleId, sdkUid, sharedTag, hasShared, shareId, cText)
            onMainThread {
                onRequestFBShareListener.dismissLoading()
                parseFBShareData(activity, data, onRequestFBShareListener)
            }
        }, {
            onRequestFBShareListener.dismissLoading()
        }, true)
    }

    fun parseFBShareData(activity: Activity, resultData: FBShareResultData, onRequestFBShareListener: OnRequestFBShareListener) {
        // This mirrors the invite parser: 2 returns id, explain, link, end flag and picture, 1
        // reports no share activity, and anything else is an error.
        when (resultData.status.toString()) {
            "2" -> onRequestFBShareListener.onGetFBShareSuccess(resultData.id.toString(), resultData.shareExplain.toString(), resultData.sharelink.toString(), resultData.isend.toString(), resultData.sharepic.toString())
            "1" -> onRequestFBShareListener.onNoFBShareActivity()
            else -> onRequestFBShareListener.onGetFBShareError(code = resultData.code.toString(), error = resultData.msg.toString())
        }
    }
}
