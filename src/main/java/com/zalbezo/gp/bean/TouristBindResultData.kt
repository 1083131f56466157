package com.zalbezo.gp.bean

/**
 * Answer of touristBind.
 */
data class TouristBindResultData(
    val status: String? = null,
    val info: String? = null
)
