/*
 * Bridges transport guidance callbacks from the navigation object in navigationHolder to the
 * "transport_guidance_listener" event channel. onListen builds one anonymous GuidanceListener,
 * keeps it in guidanceListener and registers it on the guidance. onCancel unregisters it and
 * clears the field, so the holder must still have a value at both points. Each callback becomes a
 * map with a "type" key passed to dispatch. Location updates also feed locationSubject, and they
 * pass through a Debouncer and a change check before reaching the channel.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners.navigation.transport

import holders.TransportNavigationHolder as NavigationHolder
import com.yandex.mapkit.location.Location
import com.yandex.mapkit.navigation.transport.GuidanceListener
import com.yandex.mapkit.navigation.transport.RouteChangeReason
import channels.EventChannelHandler as BaseListenerHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import location.LocationSubject
import converters.locationMap
import converters.reasonName
import ru.brarinor.flutter_yandex_mapkit.rxstuff.Debouncer

class TransportGuidanceListenerHandler(
        binding: FlutterPlugin.FlutterPluginBinding,
        val navigationHolder: NavigationHolder,
        val locationSubject: LocationSubject
) : BaseListenerHandler(binding, "transport_guidance_listener") {
    /**
     * Set in onListen and cleared in onCancel; while it is null, onCancel does nothing.
     */
    private var guidanceListener: GuidanceListener? = null
    private val eventDispatcher = Debouncer()
    /**
     * Last location actually sent on the channel, used to suppress repeats; onCancel does not
     * reset it, so it carries over to the next listen.
     */
    private var lastLocation: Location? = null

    override fun onListen(arguments: Any?) {
        object : GuidanceListener {
            override fun onCurrentRouteChanged(reason: RouteChangeReason) {
                dispatch {
                    mapOf(
                            "type" to "onCurrentRouteChanged",
                            "reason" to reason.reasonName
                    )
                }
            }

            override fun onCurrentRouteFinished() {
                dispatch { mapOf("type" to "onCurrentRouteFinished") }
            }

            override fun onCurrentRouteLost() {
                dispatch { mapOf("type" to "onCurrentRouteLost") }
            }

            override fun onLocationChanged() {
                dispatch {
                    // Every raw update goes to locationSubject at once, before any filtering or
                    // debouncing.
                    navigationHolder.value!!.guidance.location?.let {locationSubject.subject.onNext(it)}
                    // The submitted block builds the channel event later and rereads the current
                    // guidance location rather than using one captured here.
                    eventDispatcher.submit({
                        dispatch {
                            val location: Location? = navigationHolder.value!!.guidance.location
                            if (location != null) {
                                // The first fix, while lastLocation is null, is always sent.
                                // Example: if the new fix has the same latitude, longitude,
                                // heading and speed as the last sent one, nothing is stored and
                                // the block yields null.
                                val last = lastLocation
                                // Only report when position, heading or speed actually changed
                                if ( last == null ||
                                        last.position.latitude != location.position.latitude ||
                                        last.position.longitude != location.position.longitude ||
                                        last.heading != location.heading ||
                                        last.speed != location.speed
                                ) {
                                    lastLocation = location
                                    return@dispatch mapOf(
                                            "type" to "onLocationChanged",
                                            "location" to location.locationMap
                                    )
                                }
                            }
                            return@dispatch null
                        }
                    }, false)
                    // Ends the outer block with Unit, so it yields no event map of its own; any
                    // location event comes only from the inner dispatch.
                    Unit
                }
            }

            override fun onReachedRequestPoint() {
                dispatch { mapOf("type" to "onReachedRequestPoint") }
            }

            override fun onReturnedToRoute() {
                dispatch { mapOf("type" to "onReturnedToRoute") }
            }

        }.also {
            guidanceListener = it
            // navigationHolder.value is force-unwrapped, so listening while the holder is empty
            // throws.
            navigationHolder.value!!.guidance.addListener(it)
        }
    }

    override fun onCancel(arguments: Any?) {
        guidanceListener?.apply {
            navigationHolder.value!!.guidance.removeListener(this)
            guidanceListener = null
        }
    }
}
