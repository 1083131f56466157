package com.zalbezo.gp.line

/**
 * Callbacks may arrive on a background thread, not the UI thread.
 */
interface OnLineSdkListener {
    /**
     * 登录成功
     * @param accessToken
     * @param line_user_id
     */
    fun onSuccess(accessToken: String, line_user_id: String)

    /***
     * 登录错误
     */
    fun onError(error : String)

    /***
     *登录取消
     */
    fun onCancel()
}
