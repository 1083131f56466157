/*
 * Sends named events to the Adjust SDK and reads its device id, skipping every send for games
 * matched by GameIdConstant.isAdjustModel. track uses the event name itself as the Adjust token.
 * trackV2 instead treats the name as a string resource and sends that resource's text. Exceptions
 * are caught and printed, so callers never see a failure.
 */
package com.zalbezo.gp.adjust

import android.app.Activity
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.zalbezo.gp.utils.LogUtil
import com.zalbezo.gp.utils.SingletonHolder
import com.zalbezo.gp.utils.StringUtils

class AdjustMonitor private constructor(
    val activity: Activity
) {
    /*********************adjust补点  */
    fun track(event: String) {
        // When this game's zalbezo_id is among GameIdConstant's values, the event is not sent to
        // Adjust.
        if (GameIdConstant.isAdjustModel(activity)) {
            LogUtil.d("Not AdjustTrack")
            return
        }
        LogUtil.d("adjust track 打点")
        LogUtil.d("event:$event")
        try {
            val adjustEvent = AdjustEvent(event)
            Adjust.trackEvent(adjustEvent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun trackV2(event: String) {
        if (GameIdConstant.isAdjustModel(activity)) {
            LogUtil.d("Not AdjustTrack")
            return
        }
        LogUtil.d("adjust track 打点")
        LogUtil.d("event:$event")
        try {
            // getIdentifier returns 0 when no string resource has this name, and getString(0) then
            // throws Resources.NotFoundException, which lands in the catch below and logs the
            // empty-code message.
            val strId = activity.resources.getIdentifier(
                event, "string", activity.packageName
            )
            val adjustCode = activity.getString(strId)
            if (!StringUtils.isNullOrEmpty(adjustCode)) {
                LogUtil.d("adjustCode:$adjustCode")
                val adjustEvent = AdjustEvent(adjustCode)
                Adjust.trackEvent(adjustEvent)
            } else {
                LogUtil.d("adjustCode获取为空")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.d("adjustCode获取为空")
        }
    }

    /**
     * Returns an empty string both when Adjust has no adid yet and when the call throws, so
     * callers cannot tell those cases apart.
     */
    fun getAdjustId(): String {
        return try {
            val adid = Adjust.getAdid()
            adid ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    companion object: SingletonHolder<AdjustMonitor,Activity>(::AdjustMonitor)
}
