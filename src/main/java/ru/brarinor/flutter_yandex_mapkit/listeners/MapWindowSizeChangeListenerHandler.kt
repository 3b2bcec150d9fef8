/*
 * Relays map window size changes over map_window_size_change_listener. onListen adds a
 * MapWindowSizeChangedListener built with this handler to the held map window, and onCancel
 * removes it.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import channels.EventChannelHandler
import holders.MapHolder
import io.flutter.embedding.engine.plugins.FlutterPlugin

class MapWindowSizeChangeListenerHandler(binding: FlutterPlugin.FlutterPluginBinding, private val mapHolder: MapHolder) :
    EventChannelHandler(binding, "map_window_size_change_listener") {

    private var listener: MapWindowSizeChangedListener? = null

    override fun onListen(arguments: Any?) {
        val mapWindowSizeChangedListener = MapWindowSizeChangedListener(this)
        mapHolder.value!!.mapWindow.addSizeChangedListener(mapWindowSizeChangedListener)

        listener = mapWindowSizeChangedListener
    }

    override fun onCancel(arguments: Any?) {
        // The second also is not a safe call, so it runs even when listener is null, and the field
        // always ends up cleared.
        listener?.also { mapHolder.value!!.mapWindow.removeSizeChangedListener(it) }
            .also { listener = null }
    }
}
