package com.zalbezo.gp.bean

/**
 * Answer of eyouAccountBind.
 */
data class EyouAccountBindResultData(
    val status: String? = null,
    val message: String? = null
)
