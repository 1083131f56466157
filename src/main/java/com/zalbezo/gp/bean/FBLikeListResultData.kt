package com.zalbezo.gp.bean

/**
 * Answer of getFBLikeList (status "2" is success).
 */
data class FBLikeListResultData(
    val status: String? = null,
    val code: String? = null,
    val msg: String? = null,
    val explain: String? = null,
    val likelink: String? = null,
    val data: MutableList<FBLikeItem> = mutableListOf()
)
