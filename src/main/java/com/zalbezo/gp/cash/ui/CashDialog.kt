package com.zalbezo.gp.cash.ui

import android.app.Activity
import com.zalbezo.eyousdklib.R
import com.zalbezo.gp.widget.WebPageDialog
import org.json.JSONObject

/**
 * Cash-back web page for one role, shown as soon as it is built. The page address is the setting
 * cash_url; the server, role, uid and level go in its secret parameter.
 */
class CashDialog(
    activity: Activity,
    serverId: String,
    serverName: String,
    roleId: String,
    roleName: String,
    sdkUid: String,
    level: String
) : WebPageDialog(activity, "CashDialog") {

    init {
        val jsonObject = JSONObject()
        jsonObject.put("serverid", serverId)
        jsonObject.put("servername", serverName)
        jsonObject.put("roleid", roleId)
        jsonObject.put("rolename", roleName)
        jsonObject.put("uid", sdkUid)
        jsonObject.put("level", level)
        show(R.string.cash_url, jsonObject)
    }
}
