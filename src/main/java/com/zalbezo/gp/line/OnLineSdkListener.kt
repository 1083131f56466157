package com.zalbezo.gp.line

/**
 * Callbacks may arrive on a background thread, not the UI thread.
 */
interface OnLineSdkListener {
    /**
     * 登录成功
     * @param accessToken
     * @param lineUserId
     */
    fun onSuccess(accessToken: String, lineUserId: String)

    /***
     * 登录错误
     */
    fun onError(error : String)

    /***
     *登录取消
     */
    fun onCancel()
}
