package com.zalbezo.gp.upgrade.callback

/**
 * 升级请求回调
 */
interface OnRequestUpGradeListener {

    /**
     * 请求服务器获取升级信息成功
     */
    fun onRequestUpGradeSuccess(uprDesc: String, isUpgrade: String, urlBuildid: String)

    /**
     * 请求服务器获取升级信息失败
     */
    fun onRequestUpGradeError(error: String)
}
