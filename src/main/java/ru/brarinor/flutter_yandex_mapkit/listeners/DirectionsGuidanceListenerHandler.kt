/*
 * Bridges Yandex MapKit automotive guidance callbacks to the Flutter event channel
 * "directions_guidance_listener". onListen builds one GuidanceListener, keeps it in
 * guidanceListener and registers it on the guidance of the Navigation in navigationHolder, and
 * onCancel unregisters it and clears the field. Each callback sends a map whose "type" key names
 * the callback, and some callbacks add data read from guidance at that moment. Location changes
 * also go to locationSubject, then pass through the Debouncer and a repeat check against
 * lastLocation before being reported.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import holders.NavigationHolder
import com.yandex.mapkit.location.Location
import com.yandex.mapkit.navigation.automotive.GuidanceListener
import com.yandex.mapkit.navigation.automotive.Navigation
import com.yandex.mapkit.navigation.automotive.RouteChangeReason
import channels.EventChannelHandler as BaseEventHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import location.LocationSubject
import converters.enumName
import converters.localizedValueToMap
import converters.locationToMap
import ru.brarinor.flutter_yandex_mapkit.rxstuff.Debouncer

class DirectionsGuidanceListenerHandler(
    binding: FlutterPlugin.FlutterPluginBinding,
    private val navigationHolder: NavigationHolder,
    private val locationSubject: LocationSubject,
) : BaseEventHandler(binding, "directions_guidance_listener") {
    /**
     * Set only between onListen and onCancel; onCancel uses it to find what to remove, and does
     * nothing when it is null.
     */
    private var guidanceListener: GuidanceListener? = null
    /**
     * All location callbacks share this one Debouncer instance.
     */
    private val dispatcher = Debouncer()
    /**
     * The last location actually reported to Flutter, compared by latitude, longitude, heading and
     * speed to drop repeats.
     */
    private var lastLocation: Location? = null

    override fun onCancel(arguments: Any?) {
        guidanceListener?.let { listener ->
            val navigation = navigationHolder.value as Navigation
            navigation.guidance.removeListener(listener)
            guidanceListener = null
        }
    }

    override fun onListen(arguments: Any?) {
        val listener = object : GuidanceListener {
            override fun onAlternativesChanged() {
                sendEvent { mapOf("type" to "onAlternativesChanged") }
            }

            // The reason is sent as its enum name through enumName rather than as the enum value.
            override fun onCurrentRouteChanged(reason: RouteChangeReason) {
                sendEvent {
                    mapOf(
                        "type" to "onCurrentRouteChanged",
                        "reason" to enumName(reason)
                    )
                }
            }

            override fun onFastestAlternativeChanged() {
                sendEvent { mapOf("type" to "onFastestAlternativeChanged") }
            }

            // The location is read from guidance, not passed in, and every call forwards it to
            // locationSubject even when the Flutter report is later suppressed.
            override fun onLocationChanged() {
                sendEvent {
                    // Forward the current location to the location subject.
                    (navigationHolder.value as Navigation).guidance.location
                        ?.let { locationSubject.subject.onNext(it) }

                    // Report the location only when it differs from the last one sent.
                    dispatcher.submit({
                        sendEvent {
                            val navigation = navigationHolder.value as Navigation
                            // When guidance has no location, no map is built for this event.
                            navigation.guidance.location?.let { location ->
                                if (lastLocation != null &&
                                    lastLocation?.position?.latitude == location.position.latitude &&
                                    lastLocation?.position?.longitude == location.position.longitude &&
                                    lastLocation?.heading == location.heading &&
                                    lastLocation?.speed == location.speed
                                ) {
                                    // For example, a previous location of 55.75, 37.61, heading
                                    // 90, speed 10 and a new one with the same four values is
                                    // skipped, while speed 12 is reported.
                                    return@sendEvent null
                                }
                                // Updated only for reported locations, so the next callback
                                // compares against what Flutter last received.
                                lastLocation = location

                                mapOf(
                                    "type" to "onLocationChanged",
                                    "location" to locationToMap(location)
                                )
                            }
                        }
                    }, false)
                }
            }

            override fun onReturnedToRoute() {
                sendEvent { mapOf("type" to "onReturnedToRoute") }
            }

            override fun onRoadNameChanged() {
                sendEvent {
                    val navigation = navigationHolder.value as Navigation

                    mapOf(
                        "type" to "onRoadNameChanged",
                        "roadName" to navigation.guidance.roadName
                    )
                }
            }

            override fun onRouteFinished() {
                sendEvent { mapOf("type" to "onRouteFinished") }
            }

            override fun onRouteLost() {
                sendEvent { mapOf("type" to "onRouteLost") }
            }

            override fun onSpeedLimitStatusUpdated() {
                sendEvent {
                    val navigation = navigationHolder.value as Navigation

                    mapOf(
                        "type" to "onSpeedLimitStatusUpdated",
                        "speedLimitStatus" to enumName(navigation.guidance.speedLimitStatus)
                    )
                }
            }

            override fun onSpeedLimitUpdated() {
                sendEvent {
                    val navigation = navigationHolder.value as Navigation

                    mapOf(
                        "type" to "onSpeedLimitUpdated",
                        "speedLimit" to navigation.guidance.speedLimit?.let(::localizedValueToMap)
                    )
                }
            }

            override fun onStandingStatusChanged() {
                sendEvent { mapOf("type" to "onStandingStatusChanged") }
            }

            override fun onWayPointReached() {
                sendEvent { mapOf("type" to "onWayPointReached") }
            }
        }

        // Stored before registration so that onCancel can later remove this same instance.
        guidanceListener = listener

        val navigation = navigationHolder.value as Navigation
        navigation.guidance.addListener(listener)
    }
}
