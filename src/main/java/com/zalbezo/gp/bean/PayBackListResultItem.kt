package com.zalbezo.gp.bean

/**
 * One refunded purchase to pay back (repayStatus "0" unpaid).
 */
data class PayBackListResultItem(
    val product: String? = null,
    val repayStatus: String? = null,
    val sku: String? = null,
    val orderId: String? = null,
    val amount: String? = null,
    val currency: String? = null
)
