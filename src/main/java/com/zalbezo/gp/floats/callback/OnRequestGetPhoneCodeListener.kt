/*
 * Callbacks for requesting an SMS code: loading show and hide, then success with a token or error
 * text.
 */
package com.zalbezo.gp.floats.callback

interface OnRequestGetPhoneCodeListener {

    fun showLoading()//显示加载弹框
    fun dismissLoading()//隐藏加载弹框
    fun onGetPhoneCodeSuccess(token: String)//获取短信验证码成功
    fun onGetPhoneCodeError(error: String)//获取短信验证码失败

}
