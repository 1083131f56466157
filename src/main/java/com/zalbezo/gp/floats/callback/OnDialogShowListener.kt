package com.zalbezo.gp.floats.callback

/**
 * Tells the dialog that opened a child dialog to show itself again once the child closes.
 */
interface OnDialogShowListener {

    fun notifyDialogShow()//show the parent dialog again

}
