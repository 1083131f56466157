/*
 * Callback contract for a share request, reporting the loading state, a missing activity, an
 * error, or the share details.
 */
package com.zalbezo.gp.fbactivity.callback

interface OnRequestFBShareListener {
    fun showLoading()
    fun dismissLoading()
    fun onNoFBShareActivity()
    fun onGetFBShareError(code: String, error: String)
    fun onGetFBShareSuccess(
        shareId: String, explain: String, fbLink: String, isSend: String, sharepic: String
    )
}
