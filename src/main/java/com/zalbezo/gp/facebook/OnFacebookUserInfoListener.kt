package com.zalbezo.gp.facebook

import org.json.JSONObject

interface OnFacebookUserInfoListener {
    /**
     * 获取用户信息成功: the /me profile (id, name, first_name, last_name, email)
     */
    fun onSuccess(user: JSONObject)
}
