package com.zalbezo.gp.callback

/**
 * Result of an SDK action: its value, or why it failed.
 */
interface EyouCallback<T> {
    fun onSuccess(result: T)
    fun onFailure(msg: String)
}
