package messenger

import android.os.SystemClock
import com.yandex.messaging.Analytics

/** Reports how long the SDK took from its component's creation to its start. */
class StartupManager(private val analytics: Analytics) {
    private val createdAt = SystemClock.elapsedRealtime()

    fun start() = analytics.reportEvent("tech_sdk_started", "time", SystemClock.elapsedRealtime() - createdAt)
}
