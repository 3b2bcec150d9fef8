package com.yandex.messaging.files

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An image file picked on the device: where it is, its type, its size in bytes and its size in pixels. */
@Parcelize
class ImageFileInfo(val uri: Uri, val mimeType: String?, val size: Long, val dimensions: Dimensions) : Parcelable {
    @Parcelize
    class Dimensions(private val width: Int, private val height: Int) : Parcelable {
        fun width() = width

        fun height() = height
    }
}
