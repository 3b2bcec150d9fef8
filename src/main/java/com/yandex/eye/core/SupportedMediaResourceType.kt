/*
 * Classifies a media Uri as video, picture or unknown. File Uris are matched by lowercase
 * extension against each constant's format set, and other Uris by the MIME type the content
 * resolver reports.
 */
package com.yandex.eye.core

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import mime.MimeTypes
import java.util.Locale

enum class SupportedMediaResourceType(private val supportedFormats: Set<String>) {
    VIDEO(setOf("mp4", "mov")),
    PICTURE(setOf("jpg", "gif", "heic", "raf", "nef", "cr2", "jpeg", "png", "bmp")),
    UNKNOWN(emptySet());

    companion object {
        @JvmStatic
        fun findType(context: Context, uri: Uri): SupportedMediaResourceType {
            return if (uri.scheme == "file") {
                // For a Uri ending in clip.MOV, the extension becomes mov, which is in VIDEO's
                // set.
                val ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase(Locale.getDefault())
                when {
                    VIDEO.supportedFormats.contains(ext) -> VIDEO
                    PICTURE.supportedFormats.contains(ext) -> PICTURE
                    else -> UNKNOWN
                }
            } else {
                val type = context.contentResolver.getType(uri)
                if (MimeTypes.matches(type, "video/*")) {
                    VIDEO
                } else if (MimeTypes.matches(type, "image/*")) {
                    PICTURE
                } else {
                    UNKNOWN
                }
            }
        }
    }
}
