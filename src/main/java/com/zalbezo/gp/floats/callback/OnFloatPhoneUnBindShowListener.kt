package com.zalbezo.gp.floats.callback

/**
 * Answer of the no-phone-bound notice: confirm goes on to binding a phone, cancel only closes it.
 */
interface OnFloatPhoneUnBindShowListener {

    fun onConfirm()//go on to bind a phone
    fun onCancel()//close only

}
