package metrics

import android.os.SystemClock
import android.util.Log

/** Logs how long a chat's timeline waits for the server's history. */
class ChatTimelineLogger(private val chatId: String) {
    private var startedAt = 0L

    fun onLoadingStarted() {
        startedAt = SystemClock.elapsedRealtime()
    }

    /** [fromHistory]: the history answer was stored; else the loading ended. */
    fun onLoadingFinished(fromHistory: Boolean) {
        if (startedAt == 0L) return
        Log.d(TAG, "chat $chatId: ${if (fromHistory) "history stored" else "loaded"} after ${SystemClock.elapsedRealtime() - startedAt} ms")
    }

    fun onUnpinMessageClick() {
        Log.d(TAG, "chat $chatId: unpin clicked")
    }

    private companion object {
        const val TAG = "ChatTimeline"
    }
}
