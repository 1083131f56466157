/*
 * Captures a laid-out view as a bitmap and writes bitmaps into the shared Pictures collection
 * through MediaStore. The two methods can be chained: a bitmap from getViewBitmap can be passed to
 * saveAlbum. saveAlbum inserts a row, streams the compressed image into it, then publishes the
 * row. If any step fails, it deletes the row and returns null.
 */
package com.zalbezo.gp.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View

object ImageSaveUtil {

    /**
     * Draws the view, at its laid-out size, into a new bitmap. Null while it has no size.
     */
    fun getViewBitmap(view: View): Bitmap? {
        // A view that has not been laid out yet has zero width or height, and Bitmap.createBitmap
        // throws on a size of zero.
        if (view.width <= 0 || view.height <= 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Saves the bitmap to the album (Pictures) through MediaStore and returns its uri, null on
     * failure. With [recycle] the bitmap is recycled afterwards.
     */
    fun saveAlbum(
        context: Context,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat,
        quality: Int,
        recycle: Boolean
    ): Uri? {
        // Any format other than PNG or JPEG, such as the WEBP variants, gets the webp extension
        // and the image/webp type.
        val extension = when (format) {
            Bitmap.CompressFormat.PNG -> "png"
            Bitmap.CompressFormat.JPEG -> "jpeg"
            else -> "webp"
        }
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "${System.currentTimeMillis()}.$extension")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/$extension")
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        // From Android 10 on, the row goes under Pictures and is marked pending, so other apps do
        // not see a half-written file until IS_PENDING is cleared below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            values.put(MediaStore.Images.Media.IS_PENDING, 1)
        }
        val resolver = context.contentResolver
        var uri: Uri? = null
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: return null
            // compress returns false when encoding fails, and a null stream counts the same. In
            // both cases the empty row is deleted so no broken entry stays in the album.
            val saved = resolver.openOutputStream(uri)?.use { bitmap.compress(format, quality, it) } ?: false
            if (!saved) {
                resolver.delete(uri, null, null)
                return null
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val done = ContentValues()
                done.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(uri, done, null, null)
            }
            LogUtil.d("saveAlbum:$uri")
            return uri
        } catch (e: Exception) {
            LogUtil.d("saveAlbum error:${e.message}")
            // uri is still null when insert itself threw, and then there is no row to delete.
            if (uri != null) {
                resolver.delete(uri, null, null)
            }
            return null
        } finally {
            // The finally block runs on every path, early returns included. With recycle set, the
            // caller must not use the bitmap after this call.
            if (recycle && !bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
    }
}
