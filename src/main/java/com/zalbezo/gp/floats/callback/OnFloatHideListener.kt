package com.zalbezo.gp.floats.callback

/**
 * Answer of the hide-the-ball dialog. The back key closes it with neither callback.
 */
interface OnFloatHideListener {

    fun onCancel()//keep the ball
    fun onConfirm()//hide the ball

}
