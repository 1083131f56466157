/*
 * Callback contract for an invite-list request, covering the loading display, a missing activity,
 * an error, or the parsed list.
 */
package com.zalbezo.gp.fbactivity.callback

import com.zalbezo.gp.bean.FBInviteItem

interface OnRequestFBInviteListListener {
    fun showLoading()
    fun dismissLoading()
    fun onNoFBInviteActivity()
    fun onGetFBInviteListError(code: String, error: String)
    fun onGetFBInviteListSuccess(
        activeId: String, invitelang: String, maxinvitenum: String,
        invitenum: String, explain: String, data: MutableList<FBInviteItem>
    )
}
