package com.zalbezo.gp.bean

/**
 * Answer of deleteAccount (code 1 is success).
 */
data class DeleteAccountResultData(
    val code: Int? = null,
    val msg: String? = null
)
