/*
 * Sends taps on geo objects over the "geo_object_tap_listener" channel. onListen adds a
 * GeoObjectTapListener to the map at mapHolder.value.mapWindow.map and stores it, and onCancel
 * removes that stored listener from the same map. Each tap is turned into a payload by
 * geoObjectToMap, together with an id from referencesCache.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import io.flutter.embedding.engine.plugins.FlutterPlugin
import com.yandex.mapkit.GeoObject
import com.yandex.mapkit.layers.GeoObjectTapEvent
import com.yandex.mapkit.layers.GeoObjectTapListener
import channels.EventChannelHandler as ListenerHandler
import holders.MapHolder
import converters.geoObjectToMap
import references.ReferencesCache
import ru.brarinor.flutter_yandex_mapkit.ReferenceType

class GeoObjectTapListenerHandler(binding: FlutterPlugin.FlutterPluginBinding, private val mapHolder: MapHolder, private val referencesCache: ReferencesCache) :
    ListenerHandler(binding, "geo_object_tap_listener") {

    private var tapListener: GeoObjectTapListener? = null

    override fun onListen(arguments: Any?) {
        val tapListener = object : GeoObjectTapListener {
            override fun onObjectTap(event: GeoObjectTapEvent): Boolean {

                send {
                    // referenceId on referencesCache gives the id for this object under
                    // ReferenceType.GEO_OBJECT, and geoObjectToMap receives that id together with
                    // the object itself.
                    val geoObject: GeoObject = event.geoObject
                    geoObjectToMap(
                        referencesCache.referenceId(
                            ReferenceType.GEO_OBJECT, geoObject
                        ),
                        geoObject
                    )
                }

                // The tap is not consumed, so other listeners still receive it.
                return false
            }

        }
        mapHolder.value.mapWindow.map.addTapListener(tapListener)

        this.tapListener = tapListener
    }

    override fun onCancel(arguments: Any?) {
        // A null field skips removal, so calling onCancel without an earlier onListen does
        // nothing.
        tapListener?.let(mapHolder.value.mapWindow.map::removeTapListener)
        tapListener = null
    }

}
