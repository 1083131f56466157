package com.zalbezo.gp.utils

object Base64 {

    /**
     * Standard Base64 on one line (no line breaks).
     */
    fun encode(data: ByteArray): String =
        android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP)
}
