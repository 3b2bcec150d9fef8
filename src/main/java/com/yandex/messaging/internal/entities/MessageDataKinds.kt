package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** A message carrying a file, told to a handler by its kind. */
open class MediaMessageData(@Json(name = "file_name") val fileName: String? = null) : MessageData() {
    interface MessageHandler<T> {
        fun handleImage(imageMessageData: ImageMessageData): T
        fun handleDiv(divMessageData: DivMessageData): T
        fun handleGallery(galleryMessageData: GalleryMessageData): T
        fun handleVoice(voiceMessageData: VoiceMessageData): T
        fun handleFile(fileMessageData: FileMessageData): T
        fun handleSticker(stickerMessageData: StickerMessageData): T
    }

    open fun <T> handle(handler: MessageHandler<T>): T = handler.handleFile(FileMessageData(fileName))
}

/** A media message whose file the server keeps under its id, once uploaded. */
open class MediaFileMessageData(fileName: String? = null) : MediaMessageData(fileName) {
    @Json(name = "file_id") var fileId: String? = null
}

/** A file; its source is where the server keeps it. */
class FileMessageData(fileName: String?, @Json(name = "source") val fileSource: Int? = null) : MediaFileMessageData(fileName) {
    override fun <T> handle(handler: MessageHandler<T>) = handler.handleFile(this)
}

/** An image, or an animation when [animated]; its sides and its file's size in bytes, where known. */
class ImageMessageData(
    @Json(name = "source") val fileSource: Int? = null,
    @Json(name = "animated") val animated: Boolean = false,
    @Json(name = "width") val width: Int? = null,
    @Json(name = "height") val height: Int? = null,
    @Json(name = "size") val size: Long = 0,
    fileName: String? = null,
) : MediaFileMessageData(fileName) {
    fun fileSize() = size

    override fun <T> handle(handler: MessageHandler<T>) = handler.handleImage(this)
}

/** Several images, shown by the first one and their count; [items] are the images with their file ids once uploaded. */
class GalleryMessageData(@Json(name = "preview_id") val previewId: String?, @Json(name = "count") val count: Int? = null) : MediaMessageData() {
    @Json(name = "items") var items: Array<ImageMessageData> = emptyArray()

    fun previewSource() = count

    override fun <T> handle(handler: MessageHandler<T>) = handler.handleGallery(this)
}

/** A sticker. */
class StickerMessageData(@Json(name = "id") val id: String?, @Json(name = "set_id") val setId: String? = null) : MediaMessageData() {
    override fun <T> handle(handler: MessageHandler<T>) = handler.handleSticker(this)
}

/** A card laid out by the server. */
class DivMessageData : MediaMessageData() {
    override fun <T> handle(handler: MessageHandler<T>) = handler.handleDiv(this)
}

/** A voice message; [wasRecognized] when its speech was recognized into text while recording. */
class VoiceMessageData(@Json(name = "was_recognized") val wasRecognized: Boolean = false) : MediaFileMessageData() {
    override fun <T> handle(handler: MessageHandler<T>) = handler.handleVoice(this)
}

/** A poll: its question and answers, whether votes are anonymous and whether one may choose several answers. */
class PollMessageData(
    @Json(name = "title") val title: String? = null,
    @Json(name = "answers") val answers: Array<String> = emptyArray(),
    @Json(name = "is_anonymous") val isAnonymous: Boolean = false,
    @Json(name = "multiselect") val isMultiselect: Boolean = false,
) : MessageData()

/** A message its author removed. */
class RemovedMessageData : MessageData()

/** A message with nothing to show. */
class EmptyMessageData : MessageData()

/** A message that moderation took out. */
class ModeratedOutMessageData : MessageData()

/** A message of a kind that this client cannot show. */
class UnsupportedMessageData : MessageData()

/** A service message of a chat, such as a member's joining, that no user wrote. */
class TechBaseMessage
