package com.zalbezo.gp.bean

/**
 * Answer of updatePwdByPhone.
 */
data class UpdatePwdByPhoneResultData(
    val status: String? = null,
    val info: String? = null
)
