/*
 * Receives the outcome of FacebookManager.facebookLogin: a LoginResult, an error text, or a
 * cancel.
 */
package com.zalbezo.gp.facebook

import com.facebook.login.LoginResult

interface OnFacebookLoginListener {
    /**
     * 登录成功
     */
    fun onSuccess(result: LoginResult)

    /**
     * 登录错误
     */
    fun onError(error: String)

    /**
     * 登录取消
     */
    fun onCancel()
}
