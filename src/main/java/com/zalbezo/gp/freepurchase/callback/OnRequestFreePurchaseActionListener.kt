/*
 * Callbacks for a free-purchase action request, bracketing it with loading calls.
 */
package com.zalbezo.gp.freepurchase.callback

interface OnRequestFreePurchaseActionListener {
    fun showLoading()

    fun dismissLoading()

    fun onSuccess(action: String)

    fun onError(action: String, error: String)
}
