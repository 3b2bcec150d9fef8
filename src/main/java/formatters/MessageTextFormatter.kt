package formatters

import android.content.Context
import android.content.res.Resources
import com.yandex.messaging.internal.entities.MediaMessageData
import com.yandex.messaging.internal.entities.VoiceMessageData
import ru.yandex.mobile.gasstations.R

/** The texts that stand for messages without text of their own. */
object MessageTextFormatter {
    /** A file's message reads as the file's name. */
    fun mediaText(data: MediaMessageData, context: Context): String = data.fileName.orEmpty()

    /** A voice message reads as its kind. */
    fun format(data: VoiceMessageData, resources: Resources): String = resources.getString(R.string.messenger_message_with_voice)
}
