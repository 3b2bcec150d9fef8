package com.yandex.messaging.profile

import android.os.SystemClock
import com.yandex.messaging.Analytics

/** Reports the user's taps on the messenger's screens. */
class TapTracker {
    fun onTap(screen: String, x: Float, y: Float) =
        Analytics().reportEvent("messenger tap", mapOf("screen" to screen, "x" to x.toInt(), "y" to y.toInt()))
}

/** The user's presence in the messenger: when a screen of it was last shown to the user. */
class PresenceController {
    @Volatile
    var lastActiveTime = 0L
        private set

    fun markActive() {
        lastActiveTime = SystemClock.elapsedRealtime()
    }
}
