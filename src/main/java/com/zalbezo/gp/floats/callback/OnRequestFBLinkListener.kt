/*
 * Callbacks for fetching the FB link: success gives share picture, content and URL; failure gives
 * error text.
 */
package com.zalbezo.gp.floats.callback

interface OnRequestFBLinkListener {

    fun onGetFBLinkSuccess(
        sharePic: String,
        content: String,
        fbUrl: String
    )//获取FB链接成功
    fun onGetFBLinkError(error: String)//获取FB链接错误

}
