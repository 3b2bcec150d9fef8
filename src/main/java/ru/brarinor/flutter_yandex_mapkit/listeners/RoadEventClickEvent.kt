/*
 * Converts a clicked RoadEvent into a payload map with id, caption, future flag, position and
 * tags, using the shared point and tag converters.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import com.yandex.mapkit.road_events_layer.RoadEvent
import converters.eventTagToMap
import converters.pointToMap
import kotlin.jvm.functions.Function0

internal class RoadEventClickEvent(
    private val roadEvent: RoadEvent
) : Function0<Any?> {
    /**
     * The event's fields are read only when the payload is built, not at construction.
     */
    override fun invoke(): Any {
        return mapOf(
            "id" to roadEvent.id,
            "caption" to roadEvent.caption,
            "isInFuture" to roadEvent.isInFuture,
            "position" to pointToMap(roadEvent.position),
            "tags" to roadEvent.tags.map { eventTagToMap(it) }
        )
    }
}
