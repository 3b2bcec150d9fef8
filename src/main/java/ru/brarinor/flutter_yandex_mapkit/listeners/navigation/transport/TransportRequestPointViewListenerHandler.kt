/*
 * Forwards request point taps and view changes from the transport navigation layer in layerHolder
 * to the "transport_request_point_view_listener" event channel. onListen registers one
 * RequestPointViewListener and stores it, and onCancel removes that same instance and clears the
 * field. Removal therefore only works when calls come in listen-then-cancel order.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners.navigation.transport

import holders.TransportNavigationLayerHolder as LayerHolder
import com.yandex.mapkit.navigation.transport.layer.RequestPointViewListener
import channels.EventChannelHandler as BaseListenerHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin

class TransportRequestPointViewListenerHandler(
        binding: FlutterPlugin.FlutterPluginBinding,
        val layerHolder: LayerHolder
) : BaseListenerHandler(binding, "transport_request_point_view_listener") {
    private var requestPointViewListener: RequestPointViewListener? = null

    override fun onListen(arguments: Any?) {
        object : RequestPointViewListener {
            /**
             * The tapped point's index is sent unchanged under the "requestPointIndex" key.
             */
            override fun onRequestPointTap(requestPointIndex: Int) {
                dispatch {
                    mapOf(
                            "type" to "onRequestPointTap",
                            "requestPointIndex" to requestPointIndex
                    )
                }
            }

            override fun onRequestPointViewsChanged() {
                dispatch { mapOf("type" to "onRequestPointViewsChanged") }
            }
        }.also {
            requestPointViewListener = it
            // layerHolder.value is force-unwrapped, so listening before the layer is set throws.
            layerHolder.value!!.addRequestPointViewListener(it)
        }
    }

    override fun onCancel(arguments: Any?) {
        // Does nothing when no listener is stored, so cancelling without a prior listen or
        // cancelling twice has no effect.
        requestPointViewListener?.apply {
            layerHolder.value!!.removeRequestPointViewListener(this)
            requestPointViewListener = null
        }
    }
}
