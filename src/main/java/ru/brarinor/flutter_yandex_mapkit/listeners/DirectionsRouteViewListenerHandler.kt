/*
 * Reports taps on route views of the navigation layer, and changes to them, over the
 * "directions_navigation_layer_route_view_listener" channel. onListen adds a RouteViewListener to
 * the layer in navigationLayerHolder and stores it, and onCancel removes that stored instance. A
 * tapped route is sent as an id from referencesCache, not as the RouteView object.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import io.flutter.embedding.engine.plugins.FlutterPlugin
import com.yandex.mapkit.navigation.automotive.layer.RouteView
import com.yandex.mapkit.navigation.automotive.layer.RouteViewListener
import channels.EventChannelHandler as ListenerHandler
import holders.NavigationLayerHolder
import references.ReferencesCache
import ru.brarinor.flutter_yandex_mapkit.ReferenceType

class DirectionsRouteViewListenerHandler(
    binding: FlutterPlugin.FlutterPluginBinding,
    private val referencesCache: ReferencesCache,
    private val navigationLayerHolder: NavigationLayerHolder,
) :
    ListenerHandler(binding, "directions_navigation_layer_route_view_listener") {

    private var routeViewListener: RouteViewListener? = null

    override fun onListen(arguments: Any?) {
        val routeViewListener = object : RouteViewListener {
            // referencesCache.referenceId with ReferenceType.ROUTE_VIEW turns the tapped RouteView
            // into the value sent under "routeId".
            override fun onRouteViewTap(route: RouteView) {
                send {
                    mapOf(
                        "type" to "onRouteViewTap",
                        "routeId" to referencesCache.referenceId(ReferenceType.ROUTE_VIEW, route)
                    )
                }
            }

            // Only the fact of a change is sent; the payload does not say which views changed.
            override fun onRouteViewsChanged() {
                send {
                    mapOf(
                        "type" to "onRouteViewsChanged",
                    )
                }
            }

        }
        navigationLayerHolder.value.addRouteViewListener(routeViewListener)

        this.routeViewListener = routeViewListener
    }

    override fun onCancel(arguments: Any?) {
        // Removal uses the instance stored in onListen, and a null field makes this call a no-op.
        routeViewListener?.let(navigationLayerHolder.value::removeRouteViewListener)
        routeViewListener = null
    }

}
