package com.zalbezo.gp.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SDK flags and values kept in one SharedPreferences file. A value is read back with the type of
 * the default given, so a key must always be written and read with the same type.
 */
object SpUtils {
    private const val SP_NAME = "eyou_sdk_sp"

    private const val FLOAT_X = "float_x"
    private const val FLOAT_Y = "float_y"
    private const val IS_RIGHT = "is_right"

    private fun getSp(context: Context): SharedPreferences =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * Returns the stored value, or [default] when the key is missing.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getSpValue(context: Context, key: String, default: T): T {
        val sp = getSp(context)
        val value: Any? = when (default) {
            is String -> sp.getString(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            else -> throw IllegalArgumentException("Unsupported SharedPreferences type for $key")
        }
        return value as T
    }

    /**
     * Stores the value under its own type. A null value removes the key. Written at once
     * (commit), since some callers end the process right after.
     */
    fun <T> putSpValue(context: Context, key: String, value: T) {
        val editor = getSp(context).edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> throw IllegalArgumentException("Unsupported SharedPreferences type for $key")
        }
        editor.commit()
    }

    /** Float button x, as last saved. */
    fun getFloatX(context: Context): Float = getSpValue(context, FLOAT_X, 0f)

    fun setFloatX(context: Context, x: Float) = putSpValue(context, FLOAT_X, x)

    /** Float button y, as last saved. */
    fun getFloatY(context: Context): Float = getSpValue(context, FLOAT_Y, 0f)

    fun setFloatY(context: Context, y: Float) = putSpValue(context, FLOAT_Y, y)

    /** Whether the float button sits on the right edge (key "is_right", read by the float popup too). */
    fun isDisplayRight(context: Context): Boolean = getSpValue(context, IS_RIGHT, false)

    fun setDisplayRight(context: Context, isRight: Boolean) = putSpValue(context, IS_RIGHT, isRight)
}
