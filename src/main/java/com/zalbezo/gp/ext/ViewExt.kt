package com.zalbezo.gp.ext

import android.view.View
import android.widget.Checkable
import com.zalbezo.gp.utils.lastClickTime

/** Clicks closer together than this (ms) are dropped by singleClick. */
private const val SINGLE_CLICK_INTERVAL = 800L

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

// The same with the view as an argument; their own JVM names keep them apart from the extensions.

@JvmName("visibleView")
fun visible(view: View) = view.visible()

@JvmName("goneView")
fun gone(view: View) = view.gone()

/**
 * Click listener that runs [block] at most once per 800 ms for this view (Checkable views every
 * time), like the SDK's other click handlers.
 */
fun <T : View> T.singleClick(block: (T) -> Unit) {
    setOnClickListener {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime > SINGLE_CLICK_INTERVAL || this is Checkable) {
            lastClickTime = currentTime
            block(this)
        }
    }
}
