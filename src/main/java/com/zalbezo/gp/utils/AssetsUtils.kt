package com.zalbezo.gp.utils

import android.content.Context
import java.io.IOException

object AssetsUtils {

    /**
     * The whole asset file as UTF-8 text, null when it cannot be read.
     */
    fun getFromAssets(context: Context, fileName: String): String? {
        return try {
            context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: IOException) {
            LogUtil.d("getFromAssets $fileName error:${e.message}")
            null
        }
    }
}
