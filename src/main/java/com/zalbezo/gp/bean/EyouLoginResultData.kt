package com.zalbezo.gp.bean

/**
 * Answer of eyouLogin.
 */
data class EyouLoginResultData(
    val status: String? = null,
    val code: String? = null,
    val sdkuid: String? = null,
    val msg: String? = null
)
