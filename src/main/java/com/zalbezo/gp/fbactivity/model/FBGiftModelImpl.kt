/*
 * Builds the request parameter maps for the Facebook like, share and invite gift features and
 * passes each one to a lazily created EyouRepository, returning its typed result. Each suspend
 * method starts a fresh HashMap with the client id and client secret string resources. It then
 * adds the caller's uid, server id, role id and Ctext, plus the stored "lang" preference as
 * host_lang, and only some methods add extra action keys. No state is kept between calls other
 * than the repository instance, so the methods can be called in any order.
 */
package com.zalbezo.gp.fbactivity.model

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.bean.FBInviteListResultData
import com.zalbezo.gp.bean.FBLikeListResultData
import com.zalbezo.gp.bean.FBShareResultData
import com.zalbezo.gp.repository.EyouRepository
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SpUtils
import com.zalbezo.gp.utils.StringUtils

class FBGiftModelImpl {
    /**
     * Created on the first request and then reused by all three methods of this instance.
     */
    private val mApiRepository: EyouRepository by lazy {
        EyouRepository()
    }

    suspend fun getFBLikeList(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        cText: String
    ): FBLikeListResultData {
        val fbLikeParams = HashMap<String, String>()
        fbLikeParams["Client_id"] = activity.getString(R.string.zalbezo_id)
        fbLikeParams["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        fbLikeParams["uid"] = sdkUid
        fbLikeParams["serverid"] = serverId
        fbLikeParams["roleid"] = roleId
        // Read from shared preferences under the "lang" key, with "en-US" passed as the fallback
        // argument.
        fbLikeParams["host_lang"] =
            SpUtils.getSpValue(activity, "lang", "en-US")
        fbLikeParams["Ctext"] = cText
        LogUtil.d("getFBLikeList params:$fbLikeParams")
        return mApiRepository.getFBLikeList(fbLikeParams)
    }

    suspend fun getFBInviteList(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        isInvite: Boolean,
        fbId: String,
        activeId: String,
        cText: String
    ): FBInviteListResultData {
        val fbInviteParams = HashMap<String, String>()
        fbInviteParams["Client_id"] = activity.getString(R.string.zalbezo_id)
        fbInviteParams["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        fbInviteParams["uid"] = sdkUid
        fbInviteParams["serverid"] = serverId
        fbInviteParams["roleid"] = roleId
        fbInviteParams["host_lang"] =
            SpUtils.getSpValue(activity, "lang", "en-US")
        fbInviteParams["Ctext"] = cText
        // Only save the invite when a friend was selected
        if (isInvite && !StringUtils.isNullOrEmpty(fbId)) {
            fbInviteParams["saveinvite"] = "1"
            fbInviteParams["activeid"] = activeId
            fbInviteParams["invitefbid"] = fbId
        }
        LogUtil.d("getFBInviteList params:$fbInviteParams")
        return mApiRepository.getFBInviteList(fbInviteParams)
    }

    suspend fun getFBShare(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        sharedTag: String,
        hasShared: Boolean,
        shareId: String,
        cText: String
    ): FBShareResultData {
        val params = HashMap<String, String>()
        params["Client_id"] = activity.getString(R.string.zalbezo_id)
        params["Client_secret"] = activity.getString(R.string.zalbezo_client_secret)
        // Both conditions must hold. For example, hasShared true with an empty sharedTag adds
        // neither sendpack nor shareid.
        if (!StringUtils.isNullOrEmpty(sharedTag) && hasShared) {
            params["sendpack"] = sharedTag
            params["shareid"] = shareId
        }
        params["uid"] = sdkUid
        params["serverid"] = serverId
        params["roleid"] = roleId
        params["Ctext"] = cText
        params["host_lang"] =
            SpUtils.getSpValue(activity, "lang", "en-US")
        LogUtil.d("getFBShare params:$params")
        return mApiRepository.getFBShare(params)
    }

}
