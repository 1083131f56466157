package com.zalbezo.gp.bean

/**
 * Answer of checkBindPhone: code "100" unbound, "109" bound.
 */
data class CheckPhoneResultData(
    val status: String? = null,
    val code: String? = null,
    val info: String? = null
)
