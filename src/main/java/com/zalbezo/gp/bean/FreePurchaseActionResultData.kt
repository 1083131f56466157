package com.zalbezo.gp.bean

/**
 * Answer of getFreePurchaseAction (code 1 is success).
 */
data class FreePurchaseActionResultData(
    val code: Int? = null,
    val msg: String = ""
)
