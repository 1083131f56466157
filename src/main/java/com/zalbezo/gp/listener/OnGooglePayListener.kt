package com.zalbezo.gp.listener

/**
 * Result of a Google Play purchase.
 */
interface OnGooglePayListener {
    fun onSuccess()
    fun onFaile()
}
