package com.zalbezo.gp.bean

/**
 * Answer of forgetPwd.
 */
data class EyouForgetPwdResultData(
    val status: String? = null,
    val code: String? = null,
    val msg: String? = null
)
