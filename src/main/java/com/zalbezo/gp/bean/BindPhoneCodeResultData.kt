package com.zalbezo.gp.bean

/**
 * Answer of bindPhone.
 */
data class BindPhoneCodeResultData(
    val status: String? = null,
    val info: String? = null
)
