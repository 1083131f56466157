package com.zalbezo.gp.bean

/**
 * Answer of googleLogin.
 */
data class GoogleLoginResultData(
    val status: String? = null,
    val eyou_is_bound: String? = null,
    val uid: String? = null,
    val msg: String? = null
)
