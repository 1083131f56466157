package com.zalbezo.gp.listener

/**
 * Called when the splash video has ended.
 */
interface OnSplashVideoListener {
    fun onCompletion()
}
