/*
 * Callbacks for a tourist account bind: loading show and hide, then success or error text.
 */
package com.zalbezo.gp.floats.callback

interface OnRequestTouristBindListener {

    fun showLoading()//显示加载弹框
    fun dismissLoading()//隐藏加载弹框
    fun onTouristBindSuccess()//绑定游客账号成功
    fun onTouristBindError(error: String)//绑定游客账号失败

}
