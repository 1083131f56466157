package com.zalbezo.gp.bean

/**
 * One country of assets/country.json: its calling code and its name in each language.
 */
data class CountrySelectItem(
    val codeKey: String? = null,
    val enKey: String? = null,
    val arKey: String? = null,
    val esKey: String? = null,
    val idKey: String? = null,
    val ptKey: String? = null,
    val ruKey: String? = null,
    val thKey: String? = null,
    val zhKey: String? = null
)
