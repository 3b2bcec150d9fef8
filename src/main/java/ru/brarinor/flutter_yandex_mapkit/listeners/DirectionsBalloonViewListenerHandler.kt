/*
 * Bridges a navigation layer's balloon view callbacks to a Flutter event channel. When Dart
 * subscribes, onListen builds a BalloonViewListener, adds it to the layer in navigationLayerHolder
 * and stores it so onCancel can remove it. Each reported callback registers the balloon or route
 * view in referencesCache and sends a map with the event type and the returned id. For routes not
 * flagged as predicted it first changes which balloons are enabled. The holder must contain a
 * NavigationLayer whenever the stream is listened to or cancelled, or the !! or the cast throws.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import com.yandex.mapkit.navigation.automotive.layer.BalloonView
import com.yandex.mapkit.navigation.automotive.layer.BalloonViewListener
import com.yandex.mapkit.navigation.automotive.layer.NavigationLayer
import com.yandex.mapkit.navigation.automotive.layer.RouteView
import channels.EventChannelHandler as BaseStreamHandler
import holders.NavigationLayerHolder
import io.flutter.embedding.engine.plugins.FlutterPlugin
import references.ReferencesCache
import ru.brarinor.flutter_yandex_mapkit.ReferenceType

class DirectionsBalloonViewListenerHandler(
    binding: FlutterPlugin.FlutterPluginBinding,
    private val referencesCache: ReferencesCache,
    private val navigationLayerHolder: NavigationLayerHolder
) : BaseStreamHandler(binding, "directions_navigation_layer_balloon_view_listener") {
    /**
     * Listener added by the latest onListen; null means none is attached, so onCancel does
     * nothing.
     */
    private var balloonViewListener: BalloonViewListener? = null

    override fun onListen(arguments: Any?) {
        val listener = object : BalloonViewListener {
            // Content changes send no event.
            override fun onBalloonContentChanged(balloon: BalloonView) {}
            override fun onBalloonVisibilityChanged(balloon: BalloonView) {
                sendEvent {
                    // Only the cache id, not the balloon object, goes into the event map.
                    val balloonId = referencesCache.register(ReferenceType.BALLOON_VIEW, balloon)
                    mapOf(
                        "type" to "onBalloonVisibilityChanged",
                        "balloonId" to balloonId
                    )
                }
            }

            override fun onBalloonViewsChanged(routeView: RouteView) {
                sendEvent {
                    val routeId = referencesCache.register(ReferenceType.ROUTE_VIEW, routeView)
                    // Predicted routes skip this step, so their balloons keep their current
                    // enabled states.
                    if (!routeView.route.metadata.flags.predicted) {
                        // disable all manoeuvre balloons
                        routeView.balloonViews
                            .filter {
                                // Only balloons with a plain manoeuvre are turned off here;
                                // balloons with manoeuvreWithLaneSign are handled by the lane sign
                                // step below.
                                it.balloon.manoeuvre != null
                            }.forEach {
                                it.isEnabled = false
                            }

                        // order lane sign balloons along the route and enable only the first one
                        routeView.balloonViews
                            .filter {
                                // The !! calls in the comparator depend on this filter: a balloon
                                // without laneSign must have manoeuvreWithLaneSign.
                                it.balloon.laneSign != null || it.balloon.manoeuvreWithLaneSign != null
                            }
                            .sortedWith { balloonView1, balloonView2 ->
                                val laneSign1 =
                                    balloonView1.balloon.laneSign?.laneSign?.position
                                        ?: balloonView1.balloon.manoeuvreWithLaneSign!!.laneSign.position
                                val laneSign2 =
                                    balloonView2.balloon.laneSign?.laneSign?.position
                                        ?: balloonView2.balloon.manoeuvreWithLaneSign!!.laneSign.position
                                // Sorts by segment index, then by position within the segment; for
                                // example (2, 0.9) comes before (3, 0.1), and (2, 0.3) comes
                                // before (2, 0.7).
                                val balloonIndexOrder =
                                    laneSign1.segmentIndex.compareTo(laneSign2.segmentIndex)
                                if (balloonIndexOrder == 0) {
                                    laneSign1.segmentPosition.compareTo(laneSign2.segmentPosition)
                                } else {
                                    balloonIndexOrder
                                }
                            }
                            .forEachIndexed { index, balloonView ->
                                balloonView.isEnabled = index == 0
                            }
                    }

                    // This event is sent for every route, predicted or not.
                    mapOf(
                        "type" to "onBalloonViewsChanged",
                        "routeId" to routeId
                    )
                }
            }

            override fun onBalloonViewTap(balloon: BalloonView) {
                sendEvent {
                    val balloonId = referencesCache.register(ReferenceType.BALLOON_VIEW, balloon)
                    mapOf(
                        "type" to "onBalloonViewTap",
                        "balloonId" to balloonId
                    )
                }
            }
        }
        (navigationLayerHolder.value!! as NavigationLayer).addBalloonViewListener(listener)
        // Keeping this reference lets onCancel remove this exact listener.
        balloonViewListener = listener
    }

    override fun onCancel(arguments: Any?) {
        // Clearing the field after removal means a second cancel does nothing.
        balloonViewListener?.let {
            (navigationLayerHolder.value!! as NavigationLayer).removeBalloonViewListener(it)
            balloonViewListener = null
        }
    }
}
