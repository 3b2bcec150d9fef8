/*
 * Streams map taps and long taps over input_listener_events. onListen adds an anonymous
 * InputListener to the held map, and its callbacks send mapPointEvent payloads tagged map_tap or
 * map_long_tap. onCancel removes that listener from the map.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import channels.EventChannelHandler
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.InputListener
import com.yandex.mapkit.map.Map
import converters.mapPointEvent
import holders.MapHolder
import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * Handler for the `input_listener_events` event channel.
 */
class InputListenerHandler(binding: FlutterPlugin.FlutterPluginBinding, private val mapHolder: MapHolder) :
    EventChannelHandler(binding, "input_listener_events") {
    /**
     * Stored so that onCancel removes the same object that was added to the map.
     */
    private var listener: InputListener? = null

    override fun onListen(arguments: Any?) {
        val inputListener = object : InputListener {
            override fun onMapTap(map: Map, point: Point) {
                send { mapPointEvent("map_tap", point) }
            }

            override fun onMapLongTap(map: Map, point: Point) {
                send { mapPointEvent("map_long_tap", point) }
            }
        }

        mapHolder.value!!.mapWindow.map.addInputListener(inputListener)

        listener = inputListener
    }

    override fun onCancel(arguments: Any?) {
        // Both steps use safe calls, so when listener is null neither removal nor clearing runs;
        // otherwise the listener is removed first and then the field is cleared.
        listener?.also { mapHolder.value!!.mapWindow.map.removeInputListener(it) }
            ?.also { listener = null }
    }
}
