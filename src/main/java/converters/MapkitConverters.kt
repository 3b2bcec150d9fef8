/*
 * Turns MapKit values into the nested maps, lists and strings that the plugin's channels carry.
 * Points become lat/lon maps, and camera positions, locations, bounding boxes and geo objects nest
 * those point maps inside their own maps. Enums travel as their constant names through enumName. A
 * geo object's metadata map gets an entry only for each Metadata kind whose getItem returns
 * non-null for that object.
 */
package converters

import com.yandex.mapkit.GeoObject
import com.yandex.mapkit.KeyValuePair
import com.yandex.mapkit.LocalizedValue
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.location.Location
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.navigation.automotive.CameraMode
import com.yandex.mapkit.navigation.transport.RouteChangeReason
import com.yandex.mapkit.road_events_layer.EventTag
import ru.brarinor.flutter_yandex_mapkit.methods.Metadata

/*
 * MapKit values as the plain maps, lists and strings that the map plugin's channels carry.
 */

fun enumName(value: Enum<*>): String = value.name

/**
 * For example, a point at 55.75, 37.62 gives {lat=55.75, lon=37.62}.
 */
fun pointToMap(point: Point) = mapOf("lat" to point.latitude, "lon" to point.longitude)

/**
 * The event's type string sits beside the nested point map, under the keys type and point.
 */
fun mapPointEvent(type: String, point: Point) = mapOf("type" to type, "point" to pointToMap(point))

fun cameraPositionToMap(position: CameraPosition) = mapOf(
    "target" to pointToMap(position.target),
    "zoom" to position.zoom.toDouble(),
    "azimuth" to position.azimuth.toDouble(),
    "tilt" to position.tilt.toDouble(),
)

fun cameraUpdateReasonToString(reason: CameraUpdateReason) = enumName(reason)

fun cameraModeToString(mode: CameraMode) = enumName(mode)

fun localizedValueToMap(value: LocalizedValue) = mapOf("value" to value.value, "text" to value.text)

/**
 * Each field is copied as it stands, nullable ones included; only the position is turned into a
 * nested lat/lon map.
 */
fun locationToMap(location: Location) = mapOf(
    "position" to pointToMap(location.position),
    "accuracy" to location.accuracy,
    "altitude" to location.altitude,
    "altitudeAccuracy" to location.altitudeAccuracy,
    "heading" to location.heading,
    "speed" to location.speed,
    "absoluteTimestamp" to location.absoluteTimestamp,
    "relativeTimestamp" to location.relativeTimestamp,
)

val Location.locationMap get() = locationToMap(this)

val RouteChangeReason.reasonName get() = enumName(this)

fun eventTagToMap(tag: EventTag) = mapOf("tag" to enumName(tag))

/**
 * associate keeps the last value for a repeated key, so a later pair with the same key replaces an
 * earlier one.
 */
fun List<KeyValuePair>.toPropertiesMap() = associate { it.key to it.value }

/**
 * Only the two corners are kept, each as a lat/lon map.
 */
private fun boundingBoxToMap(box: BoundingBox) =
    mapOf("southWest" to pointToMap(box.southWest), "northEast" to pointToMap(box.northEast))

/** A geo object under the id the plugin keeps it by, with each kind of metadata it carries. */
fun geoObjectToMap(id: String, geoObject: GeoObject) = mapOf(
    "id" to id,
    "name" to geoObject.name,
    "descriptionText" to geoObject.descriptionText,
    "boundingBox" to geoObject.boundingBox?.let(::boundingBoxToMap),
    "metadata" to Metadata.values().mapNotNull { kind -> kind.getItem(geoObject)?.let { kind.name to it } }.toMap(),
)
