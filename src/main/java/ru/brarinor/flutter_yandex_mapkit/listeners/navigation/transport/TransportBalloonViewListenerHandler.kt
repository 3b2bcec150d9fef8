/*
 * Relays balloon view events from the transport navigation layer to Flutter over the
 * "transport_balloon_view_listener" stream. onListen registers one BalloonViewListener with the
 * layer in navigationLayerHolder. Each callback registers the native balloon or route in
 * referencesCache and sends the returned id beside a "type" naming the callback, so Dart receives
 * an id for each native object rather than the object itself. onCancel removes the stored listener
 * and clears it.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners.navigation.transport

import com.yandex.mapkit.navigation.transport.layer.RouteView
import com.yandex.mapkit.navigation.transport.layer.balloons.BalloonView
import com.yandex.mapkit.navigation.transport.layer.balloons.BalloonViewListener
import holders.NavigationLayerHolder
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding as PluginBinder
import references.ReferencesCache
import ru.brarinor.flutter_yandex_mapkit.ReferenceType
import channels.EventChannelHandler as EventStreamHandler

class TransportBalloonViewListenerHandler(
    binding: PluginBinder,
    private val referencesCache: ReferencesCache,
    private val navigationLayerHolder: NavigationLayerHolder): EventStreamHandler(binding, "transport_balloon_view_listener") {
    /**
     * Holds the registered listener between onListen and onCancel, since removal needs the same
     * instance; null means nothing is registered.
     */
    private var balloonViewListener: BalloonViewListener? = null

    override fun onListen(events: Any?) {
        val listener = object: BalloonViewListener {
            override fun onBalloonContentChanged(balloon: BalloonView) {
                // Registration happens on every event, inside the send block.
                send { mapOf(
                    "type" to "onBalloonContentChanged",
                    "balloonId" to referencesCache.register(ReferenceType.TRANSPORT_BALLOON_VIEW, balloon)
                    )
                }
            }

            override fun onBalloonViewTap(balloon: BalloonView) {
                send { mapOf(
                    "type" to "onBalloonViewTap",
                    "balloonId" to referencesCache.register(ReferenceType.TRANSPORT_BALLOON_VIEW, balloon)
                    )
                }
            }

            // This callback passes a RouteView, so its id goes under "routeId" with the route view
            // reference type instead of "balloonId".
            override fun onBalloonViewsChanged(route: RouteView) {
                send { mapOf(
                    "type" to "onBalloonViewsChanged",
                    "routeId" to referencesCache.register(ReferenceType.TRANSPORT_ROUTE_VIEW, route)
                    )
                }            }

            override fun onBalloonVisibilityChanged(balloon: BalloonView) {
                send { mapOf(
                    "type" to "onBalloonVisibilityChanged",
                    "balloonId" to referencesCache.register(ReferenceType.TRANSPORT_BALLOON_VIEW, balloon)
                    )
                }
            }
        }

        // scopes!! throws when the holder has no layer, and the listener is then never stored.
        navigationLayerHolder.scopes!!.addBalloonViewListener(listener)
        balloonViewListener = listener
    }

    override fun onCancel(events: Any?) {
        // Does nothing if no listener is stored, so a repeated cancel is harmless.
        balloonViewListener?.also {
            navigationLayerHolder.scopes!!.removeBalloonViewListener(it)
            balloonViewListener = null
        }
    }
}
