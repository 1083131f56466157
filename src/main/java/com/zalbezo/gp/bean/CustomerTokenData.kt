package com.zalbezo.gp.bean

/**
 * Answer of getCustomerToken: status "1" with the customer-service token, else code and msg.
 */
data class CustomerTokenData(
    val status: String? = null,
    val code: String? = null,
    val msg: String? = null,
    val token: String? = null
)
