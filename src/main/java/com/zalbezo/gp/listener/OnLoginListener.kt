package com.zalbezo.gp.listener

/**
 * Result of the login dialogs (EyouApi.login / defaultLogin).
 */
interface OnLoginListener {
    fun onLoginSuccessful(userId: String)
    fun onLoginFailed(error: String)
}
