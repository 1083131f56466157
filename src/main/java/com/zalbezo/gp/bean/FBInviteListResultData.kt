package com.zalbezo.gp.bean

/**
 * Answer of getFBInviteList (status "2" is success, "1" no activity).
 */
data class FBInviteListResultData(
    val status: String? = null,
    val code: String? = null,
    val msg: String? = null,
    val id: String? = null,
    val invitelang: String? = null,
    val maxinvitenum: String? = null,
    val invitenum: String? = null,
    val explain: String? = null,
    val data: MutableList<FBInviteItem> = mutableListOf()
)
