package com.yandex.messaging.internal.images

import android.net.Uri

/** The address of an image that the messenger's file store keeps under its file id. */
object MessengerImageUriHandler {
    const val SCHEME = "messenger-image"

    @JvmStatic
    fun createUri(fileId: String?): Uri = Uri.Builder().scheme(SCHEME).authority(fileId.orEmpty()).build()

    /** The address at the file server [fileUrl] of the image that [url] names, when it is a messenger image; [url] as it is otherwise. */
    @JvmStatic
    fun toFileUrl(url: String, fileUrl: String): String {
        val uri = Uri.parse(url)
        return if (uri.scheme == SCHEME) fileUrl.trimEnd('/') + "/" + uri.schemeSpecificPart.removePrefix("//") else url
    }
}
