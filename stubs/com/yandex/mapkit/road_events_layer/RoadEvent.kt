// Stand-in for MapKit's road events (com.yandex.mapkit.road_events_layer): a plain value type and the layer, where a
// map tap within 24 dp of a known event is a tap on that event (the tap still reaches the map's input listeners).
package com.yandex.mapkit.road_events_layer

import android.content.res.Resources
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.InputListener
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.MapWindow
import kotlin.math.hypot

enum class EventTag { OTHER, DRAWBRIDGE, CLOSED, RECONSTRUCTION, ACCIDENT, TRAFFIC_ALERT, DANGER, SCHOOL, OVERTAKING_DANGER, PEDESTRIAN_DANGER, CROSS_ROAD_DANGER, POLICE, LANE_CONTROL, ROAD_MARKING_CONTROL, CROSS_ROAD_CONTROL, NO_STOPPING_CONTROL, MOBILE_CONTROL, SPEED_CONTROL, FEEDBACK, CHAT, LOCAL_CHAT }

data class RoadEvent(val id: String, val caption: String?, val isInFuture: Boolean, val position: Point, val tags: List<EventTag>)

interface RoadEventTapListener {
    fun onRoadEventTap(event: RoadEvent)
}

class RoadEventsLayer internal constructor(private val window: MapWindow, private val events: List<RoadEvent>) {
    private val listeners = mutableSetOf<RoadEventTapListener>()
    private val taps = object : InputListener {
        override fun onMapTap(map: Map, point: Point) {
            val at = window.worldToScreenAnywhere(point)
            val slop = 24 * Resources.getSystem().displayMetrics.density
            val event = events.firstOrNull { window.worldToScreenAnywhere(it.position).let { p -> hypot(p.x - at.x, p.y - at.y) <= slop } }
            if (event != null) listeners.toList().forEach { it.onRoadEventTap(event) }
        }

        override fun onMapLongTap(map: Map, point: Point) {}
    }

    init { window.map.addInputListener(taps) }

    fun addListener(listener: RoadEventTapListener) { listeners.add(listener) }

    fun removeListener(listener: RoadEventTapListener) { listeners.remove(listener) }
}
