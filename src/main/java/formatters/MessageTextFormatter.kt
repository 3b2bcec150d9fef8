package formatters

import android.content.Context
import android.content.res.Resources
import com.yandex.messaging.internal.entities.GalleryMessageData
import com.yandex.messaging.internal.entities.ImageMessageData
import com.yandex.messaging.internal.entities.MediaMessageData
import com.yandex.messaging.internal.entities.StickerMessageData
import com.yandex.messaging.internal.entities.VoiceMessageData
import ru.yandex.mobile.gasstations.R

/** The texts that stand for messages without text of their own. */
object MessageTextFormatter {
    /** A file's message reads as the file's name. */
    fun mediaText(data: MediaMessageData, context: Context): String = data.fileName.orEmpty()

    /** A media message without text reads as its kind; a file as its name. */
    fun formatMessage(data: MediaMessageData, resources: Resources): String = when (data) {
        is ImageMessageData -> resources.getString(if (data.animated) R.string.messenger_message_with_gif else R.string.messenger_message_with_image)
        is GalleryMessageData -> resources.getString(R.string.messenger_message_with_gallery)
        is StickerMessageData -> resources.getString(R.string.messenger_message_with_sticker)
        is VoiceMessageData -> format(data, resources)
        else -> data.fileName.orEmpty()
    }

    /** A voice message reads as its kind. */
    fun format(data: VoiceMessageData, resources: Resources): String = resources.getString(R.string.messenger_message_with_voice)
}
