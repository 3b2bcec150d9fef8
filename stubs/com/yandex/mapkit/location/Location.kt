// Stand-in for MapKit's location service (com.yandex.mapkit.location): a LocationManager fed by the
// device's enabled android.location providers, passive left out (a test can simulate a fix through
// them), which hands each fix to its subscribers as a MapKit Location.
package com.yandex.mapkit.location

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import com.yandex.mapkit.geometry.Point
import android.location.Location as AndroidLocation
import android.location.LocationListener as AndroidLocationListener
import android.location.LocationManager as AndroidLocationManager

data class Location(
    val position: Point,
    val accuracy: Double?,
    val altitude: Double?,
    val altitudeAccuracy: Double?,
    val heading: Double?,
    val speed: Double?,
    val absoluteTimestamp: Long,
    val relativeTimestamp: Long,
)

enum class LocationStatus { NOT_AVAILABLE, AVAILABLE, RESET }

enum class FilteringMode { ON, OFF }

interface LocationListener {
    fun onLocationUpdated(location: Location)
    fun onLocationStatusUpdated(locationStatus: LocationStatus)
}

class LocationManager internal constructor(private val context: Context) {
    private class Subscription(val minTime: Long, val minDistance: Double, val filtering: FilteringMode, val listener: LocationListener) {
        var last: AndroidLocation? = null
    }

    private val subscriptions = mutableMapOf<LocationListener, Subscription>()
    private var suspended = false
    private val system get() = context.getSystemService(Context.LOCATION_SERVICE) as? AndroidLocationManager

    /**
     * This stub ignores desiredAccuracy and allowUseInBackground; MapKit's manager uses them to
     * choose the accuracy of fixes and whether updates continue in the background.
     */
    fun subscribeForLocationUpdates(
        desiredAccuracy: Double,
        minTime: Long,
        minDistance: Double,
        allowUseInBackground: Boolean,
        filteringMode: FilteringMode,
        locationListener: LocationListener,
    ) {
        unsubscribe(locationListener)
        val subscription = Subscription(minTime, minDistance, filteringMode, locationListener)
        subscriptions[locationListener] = subscription
        if (!suspended) start(subscription)
    }

    /**
     * This stub answers at once, from the newest last-known fix or with NOT_AVAILABLE when there
     * is none, unlike MapKit, which waits for a new fix before calling the listener.
     */
    fun requestSingleUpdate(locationListener: LocationListener) {
        val last = lastKnown()
        if (last != null) locationListener.onLocationUpdated(last.toMapKit())
        else locationListener.onLocationStatusUpdated(LocationStatus.NOT_AVAILABLE)
    }

    fun unsubscribe(locationListener: LocationListener) {
        subscriptions.remove(locationListener)?.let { stop(it) }
    }

    fun suspend() {
        suspended = true
        subscriptions.values.forEach(::stop)
    }

    fun resume() {
        suspended = false
        subscriptions.values.forEach(::start)
    }

    private fun start(subscription: Subscription) {
        val manager = system
        val providers = try { manager?.getProviders(true).orEmpty() - AndroidLocationManager.PASSIVE_PROVIDER } catch (e: SecurityException) { emptyList() }
        val listener = AndroidLocationListener { deliver(subscription, it) }
        var started = false
        for (provider in providers) {
            try {
                manager!!.requestLocationUpdates(provider, subscription.minTime, subscription.minDistance.toFloat(), listener, Looper.getMainLooper())
                started = true
            } catch (e: SecurityException) {
            } catch (e: IllegalArgumentException) {
            }
        }
        listeners[subscription] = listener
        if (!started) {
            subscription.listener.onLocationStatusUpdated(LocationStatus.NOT_AVAILABLE)
            return
        }
        subscription.listener.onLocationStatusUpdated(LocationStatus.AVAILABLE)
        lastKnown()?.let { deliver(subscription, it) }
    }

    private val listeners = mutableMapOf<Subscription, AndroidLocationListener>()

    private fun stop(subscription: Subscription) {
        listeners.remove(subscription)?.let { system?.removeUpdates(it) }
    }

    /** With filtering on, a fix closer than the minimum distance to the last one handed on is dropped. */
    private fun deliver(subscription: Subscription, fix: AndroidLocation) {
        val last = subscription.last
        if (subscription.filtering == FilteringMode.ON && last != null && last.distanceTo(fix) < subscription.minDistance) return
        subscription.last = fix
        subscription.listener.onLocationUpdated(fix.toMapKit())
    }

    private fun lastKnown(): AndroidLocation? = try {
        system?.getProviders(true).orEmpty().mapNotNull { system?.getLastKnownLocation(it) }.maxByOrNull { it.time }
    } catch (e: SecurityException) {
        null
    }

    private fun AndroidLocation.toMapKit() = Location(
        Point(latitude, longitude),
        if (hasAccuracy()) accuracy.toDouble() else null,
        if (hasAltitude()) altitude else null,
        if (hasVerticalAccuracy()) verticalAccuracyMeters.toDouble() else null,
        if (hasBearing()) bearing.toDouble() else null,
        if (hasSpeed()) speed.toDouble() else null,
        time,
        if (elapsedRealtimeNanos > 0) elapsedRealtimeNanos / 1_000_000 else SystemClock.elapsedRealtime(),
    )
}
