/*
 * Forwards traffic-condition changes of driving routes to the conditions_listener channel, with
 * one listener per route id looked up in the references cache. onListen expects a route id string
 * as its argument, attaches a listener whose events carry that id, and records it in the map.
 * onCancel with an id detaches and forgets only that route's listener, while a null argument
 * detaches them all.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import com.yandex.mapkit.directions.driving.ConditionsListener
import com.yandex.mapkit.directions.driving.DrivingRoute
import channels.EventChannelHandler as BaseHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import ru.brarinor.flutter_yandex_mapkit.ReferenceType
import references.ReferencesCache

class ConditionsListenerHandler(
    binding: FlutterPlugin.FlutterPluginBinding,
    private val referencesCache: ReferencesCache
) : BaseHandler(binding, "conditions_listener") {
    private val listeners = HashMap<String, ConditionsListener>()

    override fun onCancel(arguments: Any?) {
        // A null argument identifies no route, so every listener is detached.
        if (arguments == null) {
            listeners.forEach { (id, listener) ->
                referencesCache.get<DrivingRoute>(id, ReferenceType.DRIVING_ROUTE)
                    .removeConditionsListener(listener)
            }
            listeners.clear()
            return
        }
        // The argument must be a String route id, because any other type throws
        // ClassCastException.
        val routeId = arguments as String
        val route = referencesCache.get<DrivingRoute>(routeId, ReferenceType.DRIVING_ROUTE)
        // If no listener is recorded for the id, remove yields null and nothing is detached,
        // though the route is still looked up first.
        listeners.remove(routeId)?.let { route.removeConditionsListener(it) }
    }

    override fun onListen(arguments: Any?) {
        val routeId = arguments as String
        val route = referencesCache.get<DrivingRoute>(routeId, ReferenceType.DRIVING_ROUTE)
        val listener = object : ConditionsListener {
            override fun onConditionsOutdated() {
                sendEvent {
                    mapOf(
                        "type" to "onConditionsOutdated",
                        "routeId" to routeId,
                    )
                }
            }

            override fun onConditionsUpdated() {
                sendEvent {
                    mapOf(
                        "type" to "onConditionsUpdated",
                        "routeId" to routeId,
                    )
                }
            }
        }
        listeners[routeId] = listener
        route.addConditionsListener(listener)
    }
}
