package com.zalbezo.gp.bean

/**
 * One invite goal in the Facebook gift list (complete "0"/"1").
 */
data class FBInviteItem(
    val targetlogo: String? = null,
    val targetnum: String? = null,
    val packcomtent: String? = null,
    val complete: String? = null
)
