// Stand-in for MapKit's traffic layer (com.yandex.mapkit.traffic): types and listener registration only.
package com.yandex.mapkit.traffic

enum class TrafficColor { RED, YELLOW, GREEN, UNKNOWN }

data class TrafficLevel(val color: TrafficColor, val level: Int)

interface TrafficListener {
    fun onTrafficChanged(level: TrafficLevel?)
    fun onTrafficLoading()
    fun onTrafficExpired()
}

class TrafficLayer {
    private val listeners = mutableSetOf<TrafficListener>()
    var isTrafficVisible = false

    fun addTrafficListener(listener: TrafficListener) { listeners.add(listener) }

    fun removeTrafficListener(listener: TrafficListener) { listeners.remove(listener) }
}
