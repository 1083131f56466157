package com.zalbezo.gp.utils

import android.util.Patterns
import java.net.URLEncoder

object StringUtils {

    fun isNullOrEmpty(str: String?): Boolean = str == null || str.isEmpty()

    fun isEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Joins the params as one "key=value&key=value" string, values URL-encoded (UTF-8), in the
     * map's own order.
     */
    fun spliceParam(params: Map<String, String?>): String {
        val builder = StringBuilder()
        for ((key, value) in params) {
            if (builder.isNotEmpty()) {
                builder.append('&')
            }
            builder.append(key).append('=').append(URLEncoder.encode(value ?: "", "UTF-8"))
        }
        return builder.toString()
    }

    /**
     * The region of an ISO 4217 currency code: its first two letters are the ISO 3166 country
     * code (USD -> US, MXN -> MX). Text shorter than that gives "".
     */
    fun getCurrencyCode(currency: String): String {
        val code = currency.trim()
        return if (code.length >= 2) code.substring(0, 2).uppercase() else ""
    }
}
