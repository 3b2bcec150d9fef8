package com.yandex.messaging.ui.imageviewer

import android.net.Uri
import android.os.Parcelable
import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.entities.ImageMessageData
import com.yandex.messaging.internal.images.MessengerImageUriHandler
import kotlinx.parcelize.Parcelize

/**
 * An image as the image viewer opens it: the file's name, address, id on the server and size, its sender, its thumbnail's,
 * and the message that carries it, with the file's size in bytes, where they are known.
 */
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
    val messageRef: LocalMessageRef? = null,
    val fileSize: Long = 0,
) : Parcelable {
    /** The image of the message [messageRef], at the messenger's address of its file [fileId]. */
    constructor(
        messageRef: LocalMessageRef?, uri: Uri, name: String, width: Int, height: Int, animated: Boolean, fileSize: Long,
        fileSource: Int?, senderId: String?, senderName: String?, fileId: String?,
    ) : this(name, uri.toString(), fileId, width, height, senderId, null, 0, 0, senderName, senderName, messageRef, fileSize)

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
            messageRef: LocalMessageRef? = null,
        ) = ImageViewerInfo(name, url, apiUrl, width, height, senderId, imageUrl, imageWidth, imageHeight, senderName, senderPublicName, messageRef)

        /** An [image] of a gallery message [messageRef]; the name falls back to the file id, an unknown side is -1. */
        fun fromImage(messageRef: LocalMessageRef?, image: ImageMessageData, senderId: String?, senderName: String?) = ImageViewerInfo(
            messageRef, MessengerImageUriHandler.createUri(image.fileId), image.fileName ?: image.fileId ?: "", image.width ?: -1,
            image.height ?: -1, image.animated, image.fileSize(), image.fileSource, senderId, senderName, image.fileId,
        )
    }
}

/** What the image viewer opens: the chat's [images], on [current]. */
@Parcelize
class ImageViewerArgs private constructor(val chatId: String, val current: ImageViewerInfo, val images: List<ImageViewerInfo>) : Parcelable {
    companion object {
        fun create(chatId: String, current: ImageViewerInfo, images: List<ImageViewerInfo>) = ImageViewerArgs(chatId, current, images)
    }
}
