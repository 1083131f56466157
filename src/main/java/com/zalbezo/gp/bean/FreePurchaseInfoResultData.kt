package com.zalbezo.gp.bean

/**
 * Answer of getFreePurchaseInfo (code 1 is success; status "0" not bought, "1" bought).
 */
data class FreePurchaseInfoResultData(
    val code: Int? = null,
    val status: String = "",
    val bannerUrl: String = "",
    val msg: String = ""
)
