package com.yandex.messaging.internal.images

import android.net.Uri

/** The address of an image that the messenger's file store keeps under its file id. */
object MessengerImageUriHandler {
    const val SCHEME = "messenger-image"

    @JvmStatic
    fun createUri(fileId: String?): Uri = Uri.Builder().scheme(SCHEME).authority(fileId.orEmpty()).build()
}
