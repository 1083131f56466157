package com.zalbezo.gp.bean

/**
 * Answer of getGoogleCallBack, getPayBackCallBack and getGooglePreOrderReward: status "1", else code and msg.
 */
data class GoogleCallbackResultData(
    val status: String? = null,
    val code: String? = null,
    val msg: String? = null
)
