package com.zalbezo.gp.ext

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

fun Context.toastShort(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun Context.toastShort(@StringRes resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

fun Context.toastLong(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}

// The same toasts with the context as an argument; their own JVM names keep them apart from the
// extensions above.

@JvmName("toastShortIn")
fun toastShort(context: Context, msg: String) = context.toastShort(msg)

@JvmName("toastShortIn")
fun toastShort(context: Context, @StringRes resId: Int) = context.toastShort(resId)

@JvmName("toastLongIn")
fun toastLong(context: Context, msg: String) = context.toastLong(msg)
