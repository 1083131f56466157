/*
 * Receives a registration outcome: success with its user id, or a notice dialog.
 */
package com.zalbezo.gp.login.register.callback

interface OnGetRegisterResultListener {

    /**
     * 注册成功
     */
    fun onRegisterSuccess(userId: String)

    /**
     * 显示通知框
     */
    fun onNotifyDialogShow()
}
