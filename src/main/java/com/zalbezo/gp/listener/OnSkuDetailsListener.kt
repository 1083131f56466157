package com.zalbezo.gp.listener

/**
 * The price of one sku.
 */
interface OnSkuDetailsListener {
    fun onSuccess(price: String)
}
