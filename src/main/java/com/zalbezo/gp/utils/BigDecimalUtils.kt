package com.zalbezo.gp.utils

object BigDecimalUtils {

    /**
     * Drops trailing zeros after the decimal point, and the point itself when nothing is left
     * after it: "4.990" -> "4.99", "5.00" -> "5", "100" -> "100".
     */
    fun subZeroAndDot(s: String): String {
        if (!s.contains('.')) {
            return s
        }
        return s.trimEnd('0').trimEnd('.')
    }
}
