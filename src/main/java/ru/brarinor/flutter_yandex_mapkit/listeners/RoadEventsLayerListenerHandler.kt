/*
 * Connects the held road events layer to road_events_layer_listener. On listen, a
 * RoadEventsLayerListener built with this handler is registered, and on cancel that same instance
 * is removed.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import channels.EventChannelHandler
import holders.LayerHolder
import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * Handler for the `road_events_layer_listener` event channel.
 */
class RoadEventsLayerListenerHandler(
    binding: FlutterPlugin.FlutterPluginBinding,
    private val layerHolder: LayerHolder
) : EventChannelHandler(binding, "road_events_layer_listener") {

    private var listener: RoadEventsLayerListener? = null

    override fun onListen(arguments: Any?) {
        val roadEventsLayerListener = RoadEventsLayerListener(this)
        // The field is assigned before the listener is added, unlike the other handlers, which
        // store it after registration.
        listener = roadEventsLayerListener
        layerHolder.value!!.addListener(roadEventsLayerListener)
    }

    override fun onCancel(arguments: Any?) {
        // Cancel skips removal when nothing is stored, so it only touches the layer after a
        // listen.
        if (listener != null) {
            layerHolder.value!!.removeListener(listener!!)
            listener = null
        }
    }
}
