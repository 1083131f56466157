package com.zalbezo.gp.bean

/**
 * Answer of getGoogleOrder: status "1" with the new order's id, sku and amount, else code and msg.
 */
data class GoogleOrderResultData(
    val status: String? = null,
    val code: String? = null,
    val msg: String? = null,
    val orderId: String? = null,
    val sku: String? = null,
    val amount: String? = null
)
