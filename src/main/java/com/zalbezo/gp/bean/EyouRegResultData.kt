package com.zalbezo.gp.bean

/**
 * Answer of registerForEyou.
 */
data class EyouRegResultData(
    val status: String? = null,
    val code: String? = null,
    val uid: String? = null,
    val msg: String? = null
)
