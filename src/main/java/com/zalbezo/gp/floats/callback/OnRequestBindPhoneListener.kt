/*
 * Callbacks a phone-binding request reports through: loading show and hide, success, or error
 * text.
 */
package com.zalbezo.gp.floats.callback

interface OnRequestBindPhoneListener {

    fun showLoading()//显示加载弹框
    fun dismissLoading()//隐藏加载弹框
    fun onBindPhoneSuccess()//绑定手机成功
    fun onBindPhoneError(error: String)//绑定手机错误

}
