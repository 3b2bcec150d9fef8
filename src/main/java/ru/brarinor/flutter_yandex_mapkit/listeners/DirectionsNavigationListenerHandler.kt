/*
 * Forwards driving-navigation callbacks to the "directions_navigation_listener" channel. onListen
 * builds one NavigationListener, adds it to the navigation held by navigationHolder and stores it,
 * and onCancel removes that stored instance. Each callback passes send a block that builds a map
 * whose "type" key names the callback, plus any payload.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import io.flutter.embedding.engine.plugins.FlutterPlugin
import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.directions.driving.DrivingRoute
import com.yandex.mapkit.navigation.automotive.NavigationListener
import com.yandex.runtime.Error
import channels.EventChannelHandler as ListenerHandler
import holders.NavigationHolder
import mappers.requestPointToMap

class DirectionsNavigationListenerHandler(binding: FlutterPlugin.FlutterPluginBinding, private val navigationHolder: NavigationHolder) :
    ListenerHandler(binding, "directions_navigation_listener") {

    /**
     * Holds the listener added by the last onListen so that onCancel removes exactly that
     * instance; it is null while no listener is attached.
     */
    private var navigationListener: NavigationListener? = null

    override fun onListen(arguments: Any?) {
        val navigationListener = object : NavigationListener {
            // Only the route's routeId is put in the payload, not the route object.
            override fun onAlternativesRequested(currentRoute: DrivingRoute) {
                send {
                    mapOf(
                        "type" to "onAlternativesRequested",
                        "currentRoute" to currentRoute.routeId,
                    )
                }
            }

            override fun onParkingRoutesRequested() {
            }

            override fun onResetRoutes() {
                send {
                    mapOf("type" to "onResetRoutes")
                }
            }

            override fun onRoutesBuilt() {
                send {
                    mapOf("type" to "onRoutesBuilt")
                }
            }

            // The error argument is not forwarded, so receivers get only the event type.
            override fun onRoutesRequestError(error: Error) {
                send {
                    mapOf("type" to "onRoutesRequestError")
                }
            }

            // Each request point goes through requestPointToMap and the list is nested under
            // "requestRoute" then "points", so three requested points give a three-element list.
            override fun onRoutesRequested(points: List<RequestPoint>) {
                send {
                    mapOf(
                        "type" to "onRoutesRequested",
                        "requestRoute" to mapOf(
                            "points" to points.map { requestPointToMap(it) }
                        ),
                    )
                }
            }

            override fun onUriResolvingRequested(uri: String) {

            }
        }

        navigationHolder.value.addListener(navigationListener)

        this.navigationListener = navigationListener
    }

    override fun onCancel(arguments: Any?) {
        // When no listener is stored, the let block is skipped, so a second cancel does nothing.
        navigationListener?.let(navigationHolder.value::removeListener)
        navigationListener = null
    }

}
