package com.zalbezo.gp.bean

/**
 * Answer of getPhoneCode: token goes with the code to bindPhone.
 */
data class GetPhoneCodeResultData(
    val status: String? = null,
    val token: String? = null,
    val info: String? = null
)
