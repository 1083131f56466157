/*
 * Callback pair reporting whether the local currency request succeeded or failed.
 */
package com.zalbezo.gp.login.login.callback

interface OnRequestLocalCurrencyListener {
    fun onGetLocalCurrencySuccess()
    fun onGetLocalCurrencyError(error: String)
}
