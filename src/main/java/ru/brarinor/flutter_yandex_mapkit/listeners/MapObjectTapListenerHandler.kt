/*
 * Reports taps on map objects over map_objects_tap_events through one MapObjectTapListener,
 * exposed as a public field. onListen and onCancel do nothing, so subscribing neither attaches nor
 * detaches it. Each tap is turned into the object's reference id plus the tap point.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import channels.EventChannelHandler
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectTapListener
import converters.pointToMap
import io.flutter.embedding.engine.plugins.FlutterPlugin
import references.ReferencesCache
import ru.brarinor.flutter_yandex_mapkit.ReferenceType

/**
 * Handler for the `map_objects_tap_events` event channel.
 */
class MapObjectTapListenerHandler(
    binding: FlutterPlugin.FlutterPluginBinding,
    private val referencesCache: ReferencesCache
) : EventChannelHandler(binding, "map_objects_tap_events") {

    val listener = object : MapObjectTapListener {
        override fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean {
            send {
                // The id is found by scanning MAP_OBJECT references for the tapped object, and the
                // first matching key is used; with no match or no such type, the lambda yields
                // null.
                val objectId = referencesCache.referencesByType[ReferenceType.MAP_OBJECT]?.filterValues {
                    it == mapObject
                }?.keys?.firstOrNull()

                objectId?.let {
                    mapOf(
                        "id" to it,
                        "point" to pointToMap(point)
                    )
                }
            }
            // Returning true tells MapKit the tap was handled, so it is not passed on to objects
            // underneath.
            return true
        }
    }

    override fun onListen(arguments: Any?) {
    }

    override fun onCancel(arguments: Any?) {
    }
}
