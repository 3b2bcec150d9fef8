/*
 * Builds upload bodies for images, either streaming the file as it is or, above one million
 * pixels, sending a JPEG re-encoding of its thumbnail. makeRequestBody checks the file's size and
 * dimensions and wraps the file in CompressedImageBody, which fixes shouldCompress at
 * construction. contentType, contentLength and writeTo all branch on that one flag. The compressed
 * bytes are made lazily on first use and shared between the reported length and the write.
 */
package com.yandex.messaging.internal.net

import android.content.Context
import android.graphics.Bitmap
import com.yandex.messaging.files.ImageFileInfo
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import logging.ErrorLogger
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import thumbnails.ThumbnailExtractor

internal class CompressedImageUploader(private val context: Context) {
    private class CompressedImageBody(val file: ImageFileInfo, private val context: Context) : RequestBody() {
        /**
         * Computed at most once, on the first call to contentLength or writeTo, so the length
         * reported matches the bytes written later.
         */
        private val compressedBytes: ByteArray by lazy {
            try {
                val bitmap = ThumbnailExtractor.extractThumbnail(context, file.uri)
                val stream = ByteArrayOutputStream()
                // Re-encoded as JPEG at quality 90 to keep large photos compact.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                bitmap.recycle()
                stream.toByteArray()
            } catch (e: OutOfMemoryError) {
                throw IOException("Out of memory while compressing image", e)
            }
        }
        private val contentType: MediaType? = file.mimeType?.toMediaTypeOrNull()

        // Images above one million pixels are re-encoded before upload.
        private val shouldCompress: Boolean =
                file.dimensions.width().toLong() * file.dimensions.height().toInt() > 1000000L
        override fun contentType(): MediaType? =
                if (shouldCompress) "image/jpeg".toMediaTypeOrNull() else contentType

        override fun contentLength(): Long = if (shouldCompress) compressedBytes.size.toLong() else file.size

        override fun writeTo(sink: BufferedSink) {
            if (shouldCompress) {
                sink.write(compressedBytes)
                sink.flush()
            } else {
                try {
                    // A null stream from the resolver and a SecurityException both end as
                    // FileNotFoundException naming the URI.
                    context.contentResolver.openInputStream(file.uri).use { inputStream ->
                        inputStream ?: throw FileNotFoundException("Can't open stream from uri: ${file.uri}")
                        sink.writeAll(inputStream.source())
                        sink.flush()
                    }
                } catch (e: SecurityException) {
                    throw FileNotFoundException(file.uri.toString())
                }
            }
        }
    }

    fun makeRequestBody(file: ImageFileInfo): RequestBody {
        ErrorLogger.assertTrue(null, file.size > 0)
        ErrorLogger.assertTrue(null, file.dimensions.width().toInt() > 0)
        ErrorLogger.assertTrue(null, file.dimensions.height().toInt() > 0)
        return CompressedImageBody(file, context)
    }
}
