/*
 * Writes a bitmap to a content URI on the IO dispatcher. It returns false when no output stream
 * opens, and otherwise returns what compress returns.
 */
package com.yandex.eye.camera.kit

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import common.yieldPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun compressBitmap(
    contentResolver: ContentResolver,
    output: Uri,
    bitmap: Bitmap,
    format: Bitmap.CompressFormat,
    quality: Int
): Boolean {
    return withContext(Dispatchers.IO) {
        // use closes the stream when the block ends, including on the early false return or if
        // compress throws.
        contentResolver.openOutputStream(output).use { os ->
            if (os == null) {
                return@withContext false
            }

            yieldPoint()
            bitmap.compress(format, quality, os)
        }
    }
}
