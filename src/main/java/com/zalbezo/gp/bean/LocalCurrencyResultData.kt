package com.zalbezo.gp.bean

/**
 * Answer of getLocalCurrency: code is the local currency flag.
 */
data class LocalCurrencyResultData(
    val status: String? = null,
    val code: String? = null,
    val continentId: String? = null,
    val ip: String? = null,
    val ipGeo: String? = null
)
