package com.yandex.messaging.ui.imageviewer

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An image as the image viewer opens it: the file's name, address, id on the server and size, its sender, and its thumbnail's. */
@Parcelize
class ImageViewerInfo private constructor(
    val name: String?,
    val url: String,
    val apiUrl: String?,
    val width: Int,
    val height: Int,
    val senderId: String?,
    val imageUrl: String?,
    val imageWidth: Int,
    val imageHeight: Int,
    val senderName: String?,
    val senderPublicName: String?,
) : Parcelable {
    /** The name that the view shown and the viewer's image share for their transition. */
    val transitionName: String get() = url

    /** The media browser hands images only, never a video. */
    val isVideo: Boolean get() = false

    /** The key the image is kept under: its file's id on the server. */
    val cacheKey: String? get() = apiUrl

    companion object {
        fun create(
            name: String?, url: String, apiUrl: String?, width: Int, height: Int, senderId: String?,
            imageUrl: String? = null, imageWidth: Int = 0, imageHeight: Int = 0, senderName: String?, senderPublicName: String?,
        ) = ImageViewerInfo(name, url, apiUrl, width, height, senderId, imageUrl, imageWidth, imageHeight, senderName, senderPublicName)
    }
}

/** What the image viewer opens: the chat's [images], on [current]. */
@Parcelize
class ImageViewerArgs private constructor(val chatId: String, val current: ImageViewerInfo, val images: List<ImageViewerInfo>) : Parcelable {
    companion object {
        fun create(chatId: String, current: ImageViewerInfo, images: List<ImageViewerInfo>) = ImageViewerArgs(chatId, current, images)
    }
}
