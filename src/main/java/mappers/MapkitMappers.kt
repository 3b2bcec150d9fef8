/*
 * Each helper copies only the fields it lists and hands enums, points, locations and event tags to
 * the shared converters, so the key strings here must match what the plugin's other side reads.
 */
package mappers

import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.directions.driving.DrivingRoute
import com.yandex.mapkit.location.Location
import com.yandex.mapkit.navigation.automotive.UpcomingManoeuvre
import com.yandex.mapkit.road_events_layer.RoadEvent
import com.yandex.mapkit.search.Address
import com.yandex.mapkit.traffic.TrafficColor
import converters.enumName
import converters.eventTagToMap
import converters.locationToMap
import converters.pointToMap

/*
 * Navigation and layer values as the plain maps and strings that the map plugin's channels carry.
 */

fun trafficColorName(color: TrafficColor) = enumName(color)

/**
 * The point becomes a nested map and the type is sent by its enum name.
 */
fun requestPointToMap(point: RequestPoint) = mapOf(
    "point" to pointToMap(point.point),
    "type" to enumName(point.type),
    "pointContext" to point.pointContext,
    "drivingArrivalPointId" to point.drivingArrivalPointId,
)

/**
 * The route gives only its id; the manoeuvre's place is a segment index plus the position within
 * that segment.
 */
fun manoeuvreToMap(manoeuvre: UpcomingManoeuvre, route: DrivingRoute) = mapOf(
    "routeId" to route.routeId,
    "segmentIndex" to manoeuvre.position.segmentIndex,
    "segmentPosition" to manoeuvre.position.segmentPosition,
)

object LocationMapper {
    fun toMap(location: Location) = locationToMap(location)
}

object ObjectMapHelper {
    fun serializeKind(kind: Address.Component.Kind) = enumName(kind)

    /**
     * Tags become a list of maps, one for each tag, in the event's order.
     */
    fun serializeRoadEvent(event: RoadEvent) = mapOf(
        "id" to event.id,
        "caption" to event.caption,
        "isInFuture" to event.isInFuture,
        "position" to pointToMap(event.position),
        "tags" to event.tags.map(::eventTagToMap),
    )
}
