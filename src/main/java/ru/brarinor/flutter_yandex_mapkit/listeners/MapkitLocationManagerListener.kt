/*
 * Streams device location updates to Flutter over the "location_manager_listener" event stream.
 * onListen reads subscription options from its Map argument. It then creates the location manager
 * in the holder if none exists, or unsubscribes the earlier listener, and registers a new listener
 * with those options. onCancel unsubscribes that listener and clears the cached location. Each
 * update goes through emit and EventDispatcher.dispatch and becomes a "location" event only when
 * position, heading or speed differ from the last one sent.
 */
package ru.brarinor.flutter_yandex_mapkit.listeners

import android.util.Log
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.location.FilteringMode
import com.yandex.mapkit.location.Location
import com.yandex.mapkit.location.LocationListener
import com.yandex.mapkit.location.LocationManager
import com.yandex.mapkit.location.LocationStatus
import events.EventPayload
import holders.LocationManagerHolder
import mappers.LocationMapper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import ru.brarinor.flutter_yandex_mapkit.MapkitPlugin
import ru.brarinor.flutter_yandex_mapkit.rxstuff.EventDispatcher
import channels.EventChannelHandler as BaseStreamHandler

class MapkitLocationManagerListener internal constructor(
    binding: FlutterPlugin.FlutterPluginBinding,
    private val managerHolder: LocationManagerHolder
) : BaseStreamHandler(binding, "location_manager_listener") {
    /**
     * Set by onListen and cleared by onCancel; onListen unsubscribes it before replacing it, so
     * one subscription stays registered.
     */
    private var locationListener: LocationListener? = null
    /**
     * Last location turned into an event; it is cleared on cancel, so the first fix after a new
     * listen is always sent.
     */
    private var lastLocation: Location? = null
    private val dispatcher = EventDispatcher()

    override fun onCancel(o: Any?) {
        locationListener?.let {
            manager().unsubscribe(it)
        }
        locationListener = null
        lastLocation = null
    }

    override fun onListen(o: Any?) {
        // Without an options map nothing is subscribed.
        if (o == null) return
        if (!MapkitPlugin.initialized) {
            Log.e("mapkit_plugin", "trying to listen mapkit location manager while its not initialized")
            return
        }

        // The manager is created once and kept in the holder; later listens reuse it.
        if (!managerHolder.hasManager()) {
            managerHolder.value = MapKitFactory.getInstance().createLocationManager()
        } else if (locationListener != null) {
            manager().unsubscribe(locationListener!!)
        }

        // These casts throw if a key is missing or has another type, for example interval_ms sent
        // as a Long or desired_accuracy_m as an Int.
        o as Map<*, *>
        val desiredAccuracyM = o["desired_accuracy_m"] as Double
        val intervalMs = o["interval_ms"] as Int
        val minDistanceM = o["min_distance_m"] as Double
        val allowInBackground = o["allow_in_background"] as Boolean
        val filteringEnabled = o["filtering_enabled"] as Boolean

        locationListener = object : LocationListener {
            override fun onLocationUpdated(location: Location) {
                emit {
                    dispatcher.dispatch {
                        emit {
                            // Only emit when the location actually changed
                            val lastLocation = lastLocation
                            // Exact comparison: latitude changing from 55.0 to 55.000001 counts as
                            // new, while fields other than position, heading and speed are
                            // ignored; a duplicate yields null instead of a payload.
                            if (lastLocation == null || (lastLocation.position.latitude != location.position.latitude ||
                                    lastLocation.position.longitude != location.position.longitude ||
                                    lastLocation.heading != location.heading ||
                                    lastLocation.speed != location.speed)) {
                                this@MapkitLocationManagerListener.lastLocation = location
                                EventPayload.event("location", LocationMapper.toMap(location))
                            } else {
                                null
                            }
                        }
                    }
                }
            }

            override fun onLocationStatusUpdated(status: LocationStatus) {}
        }

        // The interval is widened to Long, and the boolean flag picks FilteringMode.ON or OFF.
        manager().subscribeForLocationUpdates(
            desiredAccuracyM,
            intervalMs.toLong(),
            minDistanceM,
            allowInBackground,
            if (filteringEnabled) FilteringMode.ON else FilteringMode.OFF,
            locationListener!!
        )
    }

    /**
     * Throws if no manager is stored yet; onCancel reaches this only when a listener exists, which
     * onListen sets after storing a manager.
     */
    private fun manager(): LocationManager {
        return managerHolder.value!! as LocationManager
    }

}
