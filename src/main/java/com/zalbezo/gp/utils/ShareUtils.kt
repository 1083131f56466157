package com.zalbezo.gp.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object ShareUtils {

    /** The authority of the app's SyGameFileProvider (AndroidManifest.xml). */
    private const val AUTHORITY = "com.dravirel.xjhx.fileprovider"

    /**
     * Shares the image file through the system chooser; the receiver gets read access to a
     * content:// uri from the FileProvider.
     */
    fun shareImage(context: Context, picFile: String) {
        try {
            val uri = FileProvider.getUriForFile(context, AUTHORITY, File(picFile))
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val chooser = Intent.createChooser(intent, null)
            if (context !is Activity) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(chooser)
        } catch (e: Exception) {
            LogUtil.d("shareImage error:${e.message}")
        }
    }
}
