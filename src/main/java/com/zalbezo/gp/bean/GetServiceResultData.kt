package com.zalbezo.gp.bean

/**
 * Answer of getActiveInfo: the activity switches ("1" on).
 */
data class GetServiceResultData(
    val status: String? = null,
    val share: String? = null,
    val invite: String? = null,
    val like: String? = null,
    val rate_flag: String? = null,
    val payment_flag: String? = null,
    val fb_flag: String? = null,
    val show_bbs: String? = null,
    val fb_group_flag: String? = null,
    val isDeleteAccount: String? = null,
    val isOfflineActivity: String? = null,
    val msg: String? = null
)
