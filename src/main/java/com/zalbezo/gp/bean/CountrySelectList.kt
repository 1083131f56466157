package com.zalbezo.gp.bean

/**
 * One group (title) of countries in assets/country.json.
 */
data class CountrySelectList(
    val title: String? = null,
    val items: MutableList<CountrySelectItem>? = null
)
