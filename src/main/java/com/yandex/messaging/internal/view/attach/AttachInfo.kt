package com.yandex.messaging.internal.view.attach

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.net.URLConnection

/**
 * A file attached to a message: where it is, the server's id of a file already sent (with the chat
 * it was sent to), its name, size and type, and an image's size.
 */
class AttachInfo(
    val uri: Uri,
    val existingFileId: String? = null,
    val originalChatId: String? = null,
    val fileName: String?,
    val fileSize: Long,
    val mimeType: String?,
    val imageSizeWidth: Int = 0,
    val imageSizeHeight: Int = 0,
) {
    val isImage: Boolean get() = mimeType?.startsWith("image/") == true

    val isGif: Boolean get() = mimeType == "image/gif"

    companion object {
        /** What the device tells of the file at [uri]: its name, size and type (guessed from its name when the provider gives none). */
        fun of(context: Context, uri: Uri, size: Long): AttachInfo {
            val name = uri.takeIf { it.scheme == ContentResolver.SCHEME_CONTENT }
                ?.let { context.contentResolver.query(it, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null) }
                ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
                ?: uri.lastPathSegment
            val type = context.contentResolver.getType(uri) ?: name?.let(URLConnection::guessContentTypeFromName)
            return AttachInfo(uri, fileName = name, fileSize = size, mimeType = type)
        }
    }
}
