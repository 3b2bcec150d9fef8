// Stand-in for MapKit's traffic layer (com.yandex.mapkit.traffic): the stand-in knows no road speeds, so a
// shown layer loads and then reports a level of the hour of day (free at night, heaviest at 9 and 18 o'clock).
package com.yandex.mapkit.traffic

import android.os.Handler
import android.os.Looper
import java.util.Calendar
import kotlin.math.abs

enum class TrafficColor { RED, YELLOW, GREEN, UNKNOWN }

data class TrafficLevel(val color: TrafficColor, val level: Int)

interface TrafficListener {
    fun onTrafficChanged(level: TrafficLevel?)
    fun onTrafficLoading()
    fun onTrafficExpired()
}

class TrafficLayer internal constructor() {
    private val listeners = mutableSetOf<TrafficListener>()
    var isTrafficVisible = false
        set(visible) {
            if (field == visible) return
            field = visible
            if (!visible) return
            listeners.toList().forEach { it.onTrafficLoading() }
            Handler(Looper.getMainLooper()).post { if (field) listeners.toList().forEach { it.onTrafficChanged(level()) } }
        }

    fun addTrafficListener(listener: TrafficListener) { listeners.add(listener) }

    fun removeTrafficListener(listener: TrafficListener) { listeners.remove(listener) }

    private fun level(): TrafficLevel {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val level = (9 - 2 * minOf(abs(hour - 9), abs(hour - 18))).coerceIn(0, 10)
        return TrafficLevel(if (level < 4) TrafficColor.GREEN else if (level < 7) TrafficColor.YELLOW else TrafficColor.RED, level)
    }
}
