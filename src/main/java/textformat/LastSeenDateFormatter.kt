package textformat

import android.content.Context
import android.text.format.DateUtils

/** When a user was last seen, as a status line says it. */
class LastSeenDateFormatter {
    fun format(context: Context, lastSeenTime: Long): String =
        DateUtils.getRelativeTimeSpanString(lastSeenTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
}
