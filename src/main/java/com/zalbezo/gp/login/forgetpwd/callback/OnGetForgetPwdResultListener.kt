package com.zalbezo.gp.login.forgetpwd.callback

/**
 * Callback for a closed forgot-password dialog, so the dialog that opened it can show itself again.
 */
interface OnGetForgetPwdResultListener {

    /**
     * Called after the dialog closes by back key or back icon.
     */
    fun onNotifyDialogShow()
}
