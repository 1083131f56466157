package com.zalbezo.gp.bean

/**
 * Facebook's ids_for_business answer (getFBIdForBusiness): the user's id in each app of the business.
 */
data class FacebookData(
    val data: List<Item> = emptyList()
) {
    data class Item(
        val id: String? = null,
        val app: App = App()
    )

    data class App(
        val id: String? = null
    )
}
