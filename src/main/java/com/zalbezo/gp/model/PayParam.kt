package com.zalbezo.gp.model

/**
 * What the game pays for (filled in field by field, from Java too). ctext is the game's own text,
 * passed through; cpNotifyUrl is only logged.
 */
class PayParam {
    @JvmField var serverId: String = ""
    @JvmField var roleid: String = ""
    @JvmField var sdkuid: String = ""
    @JvmField var product: String = ""
    @JvmField var amount: String = ""
    @JvmField var googleSku: String = ""
    @JvmField var cpOrderId: String = ""
    @JvmField var ctext: String? = null
    @JvmField var cpNotifyUrl: String = ""

    /**
     * True when every pay path can run: server, role, user, amount and sku are all given.
     */
    fun checkParam(): Boolean {
        return listOf(serverId, roleid, sdkuid, amount, googleSku).none { it.isNullOrEmpty() }
    }
}
