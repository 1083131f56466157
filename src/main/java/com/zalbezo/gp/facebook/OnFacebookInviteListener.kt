package com.zalbezo.gp.facebook

interface OnFacebookInviteListener {
    /**
     * 邀请成功
     * @param requestId
     * @param requestRecipients 被邀请好友的id
     */
    fun onSuccess(requestId: String?, requestRecipients: List<String>?)

    /**
     * 邀请错误
     */
    fun onError(error: String)

    /**
     * 邀请取消
     */
    fun onCancel()
}
