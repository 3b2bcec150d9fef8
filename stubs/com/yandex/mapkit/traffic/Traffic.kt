// Stand-in for MapKit's traffic layer (com.yandex.mapkit.traffic): a shown layer loads and then reports the traffic
// level that MapKit keeps in memory (MapKit.traffic, as its servers would report it), or no level while none is known.
package com.yandex.mapkit.traffic

import android.os.Handler
import android.os.Looper

enum class TrafficColor { RED, YELLOW, GREEN, UNKNOWN }

data class TrafficLevel(val color: TrafficColor, val level: Int)

interface TrafficListener {
    fun onTrafficChanged(level: TrafficLevel?)
    fun onTrafficLoading()
    fun onTrafficExpired()
}

class TrafficLayer internal constructor(private val level: () -> TrafficLevel?) {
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
}
