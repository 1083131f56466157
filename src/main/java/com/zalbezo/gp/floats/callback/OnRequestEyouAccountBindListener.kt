/*
 * Callbacks for an Eyou account bind: loading show and hide, then success or error text.
 */
package com.zalbezo.gp.floats.callback

interface OnRequestEyouAccountBindListener {

    fun showLoading()//显示加载弹框
    fun dismissLoading()//隐藏加载弹框
    fun onEyouAccountBindSuccess()//绑定Eyou账号成功
    fun onEyouAccountBindError(error: String)//绑定Eyou账号失败

}
