// Stand-in for MapKit's road events (com.yandex.mapkit.road_events_layer): a plain value type and the layer's
// listener registration.
package com.yandex.mapkit.road_events_layer

import com.yandex.mapkit.geometry.Point

enum class EventTag { OTHER, DRAWBRIDGE, CLOSED, RECONSTRUCTION, ACCIDENT, TRAFFIC_ALERT, DANGER, SCHOOL, OVERTAKING_DANGER, PEDESTRIAN_DANGER, CROSS_ROAD_DANGER, POLICE, LANE_CONTROL, ROAD_MARKING_CONTROL, CROSS_ROAD_CONTROL, NO_STOPPING_CONTROL, MOBILE_CONTROL, SPEED_CONTROL, FEEDBACK, CHAT, LOCAL_CHAT }

data class RoadEvent(val id: String, val caption: String?, val isInFuture: Boolean, val position: Point, val tags: List<EventTag>)

interface RoadEventTapListener {
    fun onRoadEventTap(event: RoadEvent)
}

/** The layer of road events on a map: listener registration only, as no events are shown. */
class RoadEventsLayer internal constructor() {
    private val listeners = mutableSetOf<RoadEventTapListener>()

    fun addListener(listener: RoadEventTapListener) { listeners.add(listener) }

    fun removeListener(listener: RoadEventTapListener) { listeners.remove(listener) }
}
