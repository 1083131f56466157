package com.zalbezo.gp.bean

/**
 * Answer of getFBShare (status "2" is success, "1" no activity).
 */
data class FBShareResultData(
    val status: String? = null,
    val code: String? = null,
    val msg: String? = null,
    val id: String? = null,
    val shareExplain: String? = null,
    val sharelink: String? = null,
    val isend: String? = null,
    val sharepic: String? = null
)
