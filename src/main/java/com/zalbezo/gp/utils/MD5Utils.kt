/*
 * Turns text into its MD5 digest written as hex.
 */
package com.zalbezo.gp.utils

import java.security.MessageDigest

object MD5Utils {

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    fun md5Sign(content: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(content.toByteArray(Charsets.UTF_8))
        val builder = StringBuilder(digest.size * 2)
        for (b in digest) {
            // Masking with 0xff turns a negative byte such as -1 into 255, printed as ff. The %02x
            // format pads small values, so 10 becomes 0a.
            builder.append(String.format("%02x", b.toInt() and 0xff))
        }
        return builder.toString()
    }
}
