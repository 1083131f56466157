package com.zalbezo.gp.upgrade.callback

/**
 * 描述:信息反馈回调
 */
interface OnRequestInfoTrackListener {

    /**
     * 描述:信息反馈请求成功
     */
    fun onRequestInstallInfoTrackSuccess()


    /**
     * 描述: 信息反馈请求失败
     */
    fun onRequestInstallInfoError(error: String)
}
