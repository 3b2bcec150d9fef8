package formatters

import android.content.Context
import com.yandex.messaging.internal.entities.MediaMessageData

/** The texts that stand for messages without text of their own. */
object MessageTextFormatter {
    /** A file's message reads as the file's name. */
    fun mediaText(data: MediaMessageData, context: Context): String = data.fileName.orEmpty()
}
