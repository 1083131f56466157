package com.zalbezo.gp.listener

/**
 * Result of reading the Google advertising id.
 */
interface OnGetAdvertIdListener {
    fun onSuccess(advertId: String)
    fun onError(error: String)
}
