package com.zalbezo.gp.floats.callback

/**
 * Callbacks for checking phone binding; both bound and unbound results carry a type string.
 */
interface OnRequestCheckBindPhoneListener {

    fun showLoading()//显示加载弹框
    fun dismissLoading()//隐藏加载弹框
    fun onBind(type: String)//已绑定手机
    fun onUnBind(type: String)//未绑定手机
    fun onError(error: String)//查询接口错误

}
