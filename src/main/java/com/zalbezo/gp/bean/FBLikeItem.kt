package com.zalbezo.gp.bean

/**
 * One page to like in the Facebook gift list (complete "0"/"1").
 */
data class FBLikeItem(
    val logo: String? = null,
    val title: String? = null,
    val content: String? = null,
    val complete: String? = null
)
