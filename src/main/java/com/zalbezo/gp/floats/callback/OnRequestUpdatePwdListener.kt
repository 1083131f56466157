/*
 * Callbacks for a password change: loading show and hide, then success or error text.
 */
package com.zalbezo.gp.floats.callback

interface OnRequestUpdatePwdListener {

    fun showLoading()//显示加载弹框
    fun dismissLoading()//隐藏加载弹框
    fun onUpdatePwdSuccess()//修改密码成功
    fun onUpdatePwdError(error: String)//修改密码失败

}
