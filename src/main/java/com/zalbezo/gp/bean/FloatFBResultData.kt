package com.zalbezo.gp.bean

/**
 * Answer of getFloatFBLink: the game's Facebook page (url) and share picture.
 */
data class FloatFBResultData(
    val status: String? = null,
    val info: Info = Info()
) {
    data class Info(
        val sharepic: String? = null,
        val url: String? = null
    )
}
