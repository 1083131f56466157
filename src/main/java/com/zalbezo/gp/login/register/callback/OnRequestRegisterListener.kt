/*
 * Lets RegisterController toggle a loading indicator and report success or an error message.
 */
package com.zalbezo.gp.login.register.callback

interface OnRequestRegisterListener {
    fun showLoading()
    fun dismissLoading()
    fun onRegisterSuccess(userId: String)
    fun onRegisterError(error: String)
}
