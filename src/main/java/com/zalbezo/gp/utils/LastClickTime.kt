package com.zalbezo.gp.utils

import android.view.View
import com.zalbezo.eyousdklib.R

/**
 * The time of a view's last accepted click, kept in the view's tags, for click debouncing. Both
 * the functions and the property read and write the same value.
 */
fun View.getLastClickTime(): Long = getTag(R.id.last_click_time) as? Long ?: 0L

fun View.setLastClickTime(time: Long) {
    setTag(R.id.last_click_time, time)
}

var View.lastClickTime: Long
    @JvmName("lastClickTimeOf")
    get() = getLastClickTime()
    @JvmName("putLastClickTime")
    set(value) = setLastClickTime(value)
