/*
 * Callbacks for the free-purchase info request, one for each outcome the controller picks.
 */
package com.zalbezo.gp.freepurchase.callback

interface OnRequestFreePurchaseInfoListener {
    fun onPurchase(status: String, bannerUrl: String)

    fun onPurchased(status: String, bannerUrl: String)

    fun onExpired()

    fun onError(error: String)
}
