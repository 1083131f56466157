package com.zalbezo.gp.listener

/**
 * Called when the pay flow is closed.
 */
interface OnPayDialogListener {
    fun onclose()
}
