package com.zalbezo.gp.bean

/**
 * Answer of fbLogin (status "2" is success).
 */
data class FBLoginResultData(
    val status: String? = null,
    val eyou_is_bound: String? = null,
    val uid: String? = null,
    val msg: String? = null
)
