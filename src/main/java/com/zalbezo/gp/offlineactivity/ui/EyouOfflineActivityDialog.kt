package com.zalbezo.gp.offlineactivity.ui

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.widget.WebPageDialog
import org.json.JSONObject

/**
 * Offline-activity web page for one role, shown as soon as it is built. The page address is the
 * setting offline_activity_url; the server, role and uid go in its secret parameter.
 */
class EyouOfflineActivityDialog(activity: Activity, serverId: String, roleId: String, sdkUid: String) :
    WebPageDialog(activity, "EyouOfflineActivityDialog") {

    init {
        val jsonObject = JSONObject()
        jsonObject.put("serverid", serverId)
        jsonObject.put("roleid", roleId)
        jsonObject.put("uid", sdkUid)
        show(R.string.offline_activity_url, jsonObject)
    }
}
