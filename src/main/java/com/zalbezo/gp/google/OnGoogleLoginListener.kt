package com.zalbezo.gp.google

interface OnGoogleLoginListener {
    /**
     * 登录成功
     * @param accId Google账号id
     * @param email
     */
    fun onSuccess(accId: String, email: String)

    /**
     * 登录错误
     */
    fun onError(error: String)

    /**
     * 登录取消
     */
    fun onCancel()
}
