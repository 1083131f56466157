package com.zalbezo.gp.bean

/**
 * assets/country.json: the groups of countries.
 */
data class CountrySelectResultData(
    val list: MutableList<CountrySelectList>? = null
)
