package plainmessage

import com.yandex.messaging.internal.entities.DivMessageData
import com.yandex.messaging.internal.entities.FileMessageData
import com.yandex.messaging.internal.entities.GalleryMessageData
import com.yandex.messaging.internal.entities.ImageMessageData
import com.yandex.messaging.internal.entities.MediaMessageData
import com.yandex.messaging.internal.entities.StickerMessageData
import com.yandex.messaging.internal.entities.VoiceMessageData
import com.yandex.messaging.internal.entities.message.PlainMessage

/**
 * Writes a media message into the message sent to the server: an image, file or voice recording by
 * its uploaded file's id (with its name), a sticker by its id and pack; galleries and cards carry nothing of their
 * own here.
 */
class MediaPayloadWriter(private val plainMessage: PlainMessage) : MediaMessageData.MessageHandler<Unit> {
    override fun handleImage(imageMessageData: ImageMessageData) {
        plainMessage.image = PlainMessage.Image(imageMessageData.fileId, imageMessageData.animated, imageMessageData.fileName)
    }

    override fun handleDiv(divMessageData: DivMessageData) = Unit

    override fun handleGallery(galleryMessageData: GalleryMessageData) = Unit

    override fun handleVoice(voiceMessageData: VoiceMessageData) {
        plainMessage.file = PlainMessage.File(voiceMessageData.fileId, voiceMessageData.fileName)
    }

    override fun handleFile(fileMessageData: FileMessageData) {
        plainMessage.file = PlainMessage.File(fileMessageData.fileId, fileMessageData.fileName)
    }

    override fun handleSticker(stickerMessageData: StickerMessageData) {
        plainMessage.sticker = PlainMessage.Sticker(stickerMessageData.id, stickerMessageData.setId)
    }
}
