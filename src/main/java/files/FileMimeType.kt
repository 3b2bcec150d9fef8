package files

import com.yandex.messaging.internal.entities.FileMessageData
import java.net.URLConnection

/** The file's mime type as its name tells it, or null. */
fun FileMessageData.mimeType(): String? = fileName?.let(URLConnection::guessContentTypeFromName)
