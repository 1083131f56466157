/*
 * Callbacks the delete-account request uses to report loading and outcome.
 */
package com.zalbezo.gp.deleteaccount.callback

interface OnRequestDeleteAccountListener {
    fun showLoading()

    fun dismissLoading()

    fun onDeleteAccountSuccess()

    fun onDeleteAccountError(error: String)
}
