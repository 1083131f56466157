/*
 * Callback contract for a like-list request: the loading state, an error code with message, or the
 * list.
 */
package com.zalbezo.gp.fbactivity.callback

import com.zalbezo.gp.bean.FBLikeItem

interface OnRequestFBLikeListListener {
    fun showLoading()
    fun dismissLoading()
    fun onGetFBLikeListError(code: String, error: String)
    fun onGetFBLikeListSuccess(explain: String, fbLink: String, data: MutableList<FBLikeItem>)
}
