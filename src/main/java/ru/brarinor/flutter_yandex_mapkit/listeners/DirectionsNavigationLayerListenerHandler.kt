/*
 * Forwards NavigationLayer route callbacks to the Flutter event channel
 * "directions_navigation_layer_listener" as maps carrying only a "type" key. onListen registers a
 * new NavigationLayerListener on the layer in navigationHolder and stores it, and onCancel removes
 * that stored listener and clears the field, doing nothing when none is stored.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import holders.NavigationLayerHolder
import com.yandex.mapkit.navigation.automotive.layer.NavigationLayer
import com.yandex.mapkit.navigation.automotive.layer.NavigationLayerListener
import channels.EventChannelHandler as BaseEventHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin

class DirectionsNavigationLayerListenerHandler(
    binding: FlutterPlugin.FlutterPluginBinding,
    private val navigationHolder: NavigationLayerHolder
) : BaseEventHandler(binding, "directions_navigation_layer_listener") {
    private var listener: NavigationLayerListener? = null

    override fun onCancel(arguments: Any?) {
        listener?.let { listener ->
            (navigationHolder.value as NavigationLayer).removeListener(listener)
            // Needs this. because the lambda parameter shadows the field.
            this.listener = null
        }
    }

    override fun onListen(arguments: Any?) {
        val listener = object : NavigationLayerListener {
            override fun onRoutesSourceChanged() {
                sendEvent { mapOf("type" to "onRoutesSourceChanged") }
            }

            override fun onSelectedRouteChanged() {
                sendEvent { mapOf("type" to "onSelectedRouteChanged") }
            }
        }
        (navigationHolder.value as NavigationLayer).addListener(listener)
        this.listener = listener
    }
}
