/*
 * Callbacks a login request uses to toggle loading and report its outcome.
 */
package com.zalbezo.gp.login.login.callback

interface OnRequestLoginListener {
    fun showLoading()
    fun dismissLoading()
    fun onLoginSuccess(loginType: String, userId: String)
    fun onLoginError(error: String)
}
