package formatting

import android.content.Context
import android.text.format.Formatter

/** A disk size in bytes as the user reads it (e.g. "1.5 GB"). */
class YaDiskSizeFormatter(private val context: Context) {
    fun format(bytes: Long): String = Formatter.formatShortFileSize(context, bytes)
}
