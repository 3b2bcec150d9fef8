/*
 * Forwards route-view events from the transport navigation layer to the Flutter event stream named
 * transport_route_view_listener. onListen builds a listener that turns each route tap or
 * route-views change into a map passed to sendEvent, registers it on the layer in
 * navigationLayerRef and stores it. onCancel unregisters that stored listener and clears it.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners.navigation.transport

import com.yandex.mapkit.navigation.transport.layer.NavigationLayer
import com.yandex.mapkit.navigation.transport.layer.RouteView
import com.yandex.mapkit.navigation.transport.layer.RouteViewListener

import channels.EventChannelHandler as EventStreamHandler

import io.flutter.embedding.engine.plugins.FlutterPlugin

import references.ReferencesCache

import holders.NavigationLayerHolder

import ru.brarinor.flutter_yandex_mapkit.ReferenceType

internal class TransportRouteViewListenerHandler(
    binding: FlutterPlugin.FlutterPluginBinding,
    private val referencesCache: ReferencesCache,
    private val navigationLayerRef: NavigationLayerHolder
) : EventStreamHandler(binding, "transport_route_view_listener") {
    /**
     * Set only from onListen to onCancel; onCancel does nothing while it is null.
     */
    private var listener: RouteViewListener? = null

    override fun onCancel(o: Any?) {
        listener?.let {
            (navigationLayerRef.scopes!!).removeRouteListener(it)
            listener = null
        }
    }

    override fun onListen(o: Any?) {
        object : RouteViewListener {
            override fun onRouteTap(routeView: RouteView) {
                sendEvent {
                    mapOf(
                        "type" to "onRouteTap",
                        "routeId" to referencesCache.getId(ReferenceType.TRANSPORT_ROUTE_VIEW, routeView)
                    )
                }
            }

            override fun onRouteViewsChanged() {
                sendEvent { mapOf("type" to "onRouteViewsChanged") }
            }
        }.also {
            (navigationLayerRef.scopes!!).addRouteListener(it)
            listener = it
        }
    }
}
