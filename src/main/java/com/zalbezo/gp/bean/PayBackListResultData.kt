package com.zalbezo.gp.bean

/**
 * Answer of getPayBackList: the purchases to pay back and the time limit.
 */
data class PayBackListResultData(
    val status: String? = null,
    val code: String? = null,
    val message: String? = null,
    val list: PayBackList = PayBackList()
) {
    data class PayBackList(
        val data: MutableList<PayBackListResultItem> = mutableListOf(),
        val limitTime: String? = null
    )
}
