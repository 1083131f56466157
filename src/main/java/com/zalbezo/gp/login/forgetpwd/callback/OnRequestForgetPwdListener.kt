/*
 * Callbacks through which a forgot-password request reports loading, success or error.
 */
package com.zalbezo.gp.login.forgetpwd.callback

interface OnRequestForgetPwdListener {
    fun showLoading()

    fun onForgetPwdSuccess()

    fun onForgetPwdError(error: String)

    fun dismissLoading()
}
