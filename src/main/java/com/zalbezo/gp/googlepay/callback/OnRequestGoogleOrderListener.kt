/*
 * Reports order creation: success carries order ID, SKU, amount, type and consume flag.
 */
package com.zalbezo.gp.googlepay.callback

interface OnRequestGoogleOrderListener {
    fun onGetOrderIdSuccess(orderId: String, sku: String, amount: String, skuType: String, isConsumeOrder: String)
    fun onGetOrderIdError(error: String)
}
