/*
 * Sends windshield updates from the current guidance over the "directions_windshield_listener"
 * channel. onListen attaches a WindshieldListener to navigationHolder.value.guidance.windshield
 * and stores it, and onCancel detaches the stored instance from that windshield. Manoeuvre events
 * carry the converted manoeuvre list, while lane-sign and road-event callbacks send only their
 * type.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import io.flutter.embedding.engine.plugins.FlutterPlugin
import com.yandex.mapkit.navigation.automotive.WindshieldListener
import channels.EventChannelHandler as ListenerHandler
import holders.NavigationHolder
import mappers.manoeuvreToMap

class DirectionsWindshieldListenerHandler(binding: FlutterPlugin.FlutterPluginBinding, private val navigationHolder: NavigationHolder) :
    ListenerHandler(binding, "directions_windshield_listener") {
    private var windshieldListener: WindshieldListener? = null

    override fun onListen(arguments: Any?) {
        val windshieldListener = object : WindshieldListener {
            override fun onManoeuvresChanged() {
                // The callback has no arguments, so the guidance, the current route and the
                // manoeuvres are read from navigationHolder inside the send block.
                send {
                    val guidance = navigationHolder.value.guidance
                    val currentRoute = guidance.currentRoute
                    // manoeuvreToMap needs the current route, so when there is none an empty
                    // "manoeuvres" list is sent even if the windshield still lists manoeuvres.
                    val manoeuvres = if (currentRoute != null) {
                        guidance.windshield.manoeuvres
                            .map { manoeuvreToMap(it, currentRoute) }
                    } else emptyList()

                    mapOf(
                        "type" to "onManoeuvresChanged",
                        "manoeuvres" to manoeuvres,
                    )
                }
            }

            override fun onDirectionSignChanged() {

            }

            override fun onLaneSignChanged() {
                send {
                    mapOf(
                        "type" to "onLaneSignChanged",
                    )
                }
            }

            override fun onRoadEventsChanged() {
                send {
                    mapOf(
                        "type" to "onRoadEventsChanged",
                    )
                }
            }

        }

        navigationHolder.value.guidance.windshield.addListener(windshieldListener)

        this.windshieldListener = windshieldListener
    }


    override fun onCancel(arguments: Any?) {
        // The windshield is reached through navigationHolder again, so the holder must return the
        // same guidance as when the listener was added for this removal to find it.
        windshieldListener?.let(navigationHolder.value.guidance.windshield::removeListener)
        windshieldListener = null
    }
}
