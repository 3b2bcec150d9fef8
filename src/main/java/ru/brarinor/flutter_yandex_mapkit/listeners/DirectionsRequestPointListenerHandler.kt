/*
 * Forwards request-point events from the navigation layer in navigationLayerHolder to the
 * "request_point_listener" channel. onListen adds one RequestPointListener and stores it, and
 * onCancel removes the stored instance.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import io.flutter.embedding.engine.plugins.FlutterPlugin
import com.yandex.mapkit.navigation.automotive.layer.RequestPointListener
import channels.EventChannelHandler as ListenerHandler
import holders.NavigationLayerHolder

class DirectionsRequestPointListenerHandler(
    binding: FlutterPlugin.FlutterPluginBinding,
    private val navigationLayerHolder: NavigationLayerHolder,
) :
    ListenerHandler(binding, "request_point_listener") {

    private var requestPointListener: RequestPointListener? = null

    override fun onListen(arguments: Any?) {
        val requestPointListener = object : RequestPointListener {
            override fun onRequestPointsChanged() {
                send {
                    mapOf("type" to "onRequestPointsChanged")
                }
            }

            // The index is sent unchanged next to the type, for example 2 for the third request
            // point.
            override fun onRequestPointTap(requestPointIndex: Int) {
                send {
                    mapOf("type" to "onRequestPointTap", "requestPointIndex" to requestPointIndex)
                }
            }
        }
        // Here the field is set before the listener is added, and the navigation handler does the
        // reverse; with either order, onCancel finds the instance that was added.
        this.requestPointListener = requestPointListener
        navigationLayerHolder.value.addRequestPointListener(requestPointListener)
    }

    override fun onCancel(arguments: Any?) {
        // A null field skips removal, so cancelling twice does nothing.
        requestPointListener?.let(navigationLayerHolder.value::removeRequestPointListener)
        requestPointListener = null
    }

}
