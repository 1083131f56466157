package com.zalbezo.gp.deleteaccount.callback

/**
 * Lets a later delete-account step hand the flow back to the dialog before it.
 */
interface OnDeleteAccountConfirmListener {
    fun onNotifyDialogShow()
}
