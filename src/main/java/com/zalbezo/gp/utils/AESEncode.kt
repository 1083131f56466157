package com.zalbezo.gp.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES/CBC/PKCS5Padding with the class's own key and IV; the cipher text travels as Base64
 * (NO_WRAP). The platform server decrypts request payloads with the same key and IV.
 */
class AESEncode {

    companion object {
        private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
        private const val KEY = "EyouSdkAesKey016"
        private const val IV = "EyouSdkAesIv0016"
    }

    private fun cipher(mode: Int): Cipher {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(
            mode,
            SecretKeySpec(KEY.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(IV.toByteArray(Charsets.UTF_8))
        )
        return cipher
    }

    fun encrypt(content: String): String {
        val encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(content.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(encrypted, Base64.NO_WRAP)
    }

    /**
     * Empty or undecryptable text (nothing stored yet) gives "".
     */
    fun decrypt(content: String): String {
        if (content.isEmpty()) {
            return ""
        }
        return try {
            val decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(content, Base64.NO_WRAP))
            String(decrypted, Charsets.UTF_8)
        } catch (e: Exception) {
            LogUtil.d("AESEncode decrypt error:${e.message}")
            ""
        }
    }
}
