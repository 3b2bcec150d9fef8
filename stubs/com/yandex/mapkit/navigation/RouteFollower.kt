// Part of the MapKit stand-in's navigation (driving and transport guidance): hands each of the device's locations
// on to the guidance that follows a route.
package com.yandex.mapkit.navigation

import com.yandex.mapkit.location.FilteringMode
import com.yandex.mapkit.location.Location
import com.yandex.mapkit.location.LocationListener
import com.yandex.mapkit.location.LocationManager
import com.yandex.mapkit.location.LocationStatus

internal class RouteFollower(private val manager: LocationManager, private val moved: (Location) -> Unit) : LocationListener {
    init { manager.subscribeForLocationUpdates(0.0, 0, 0.0, false, FilteringMode.OFF, this) }

    fun stop() = manager.unsubscribe(this)

    override fun onLocationStatusUpdated(locationStatus: LocationStatus) {}

    override fun onLocationUpdated(location: Location) = moved(location)
}
