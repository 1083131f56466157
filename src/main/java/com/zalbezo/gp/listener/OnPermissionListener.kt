package com.zalbezo.gp.listener

/**
 * Result of a runtime permission request.
 */
interface OnPermissionListener {
    fun onSuccess()
    fun onFail()
}
