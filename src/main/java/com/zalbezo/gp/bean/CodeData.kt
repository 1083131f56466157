package com.zalbezo.gp.bean

/**
 * Answer of the tracking calls (userLoginTrack, installInfoTrack).
 */
data class CodeData(
    val status: String? = null,
    val code: String? = null,
    val message: String? = null
)
