// Part of the MapKit stand-in's navigation (driving and transport guidance): follows the device's locations
// along a route: each fix is handed on, leaving the route by more than 50 m and coming back are told, and so is
// each request point ahead that a fix comes within 20 m of, the last one ending the following.
package com.yandex.mapkit.navigation

import com.yandex.mapkit.directions.driving.DrivingRouter
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.location.FilteringMode
import com.yandex.mapkit.location.Location
import com.yandex.mapkit.location.LocationListener
import com.yandex.mapkit.location.LocationManager
import com.yandex.mapkit.location.LocationStatus
import kotlin.math.cos
import kotlin.math.hypot

internal class RouteFollower(
    private val manager: LocationManager,
    private val line: List<Point>,
    private var stops: List<Point>,
    private val moved: (Location) -> Unit,
    private val lost: (Boolean) -> Unit,
    private val reached: (last: Boolean) -> Unit,
) : LocationListener {
    private var off = false

    init { manager.subscribeForLocationUpdates(0.0, 0, 0.0, false, FilteringMode.OFF, this) }

    fun stop() = manager.unsubscribe(this)

    override fun onLocationStatusUpdated(locationStatus: LocationStatus) {}

    override fun onLocationUpdated(location: Location) {
        moved(location)
        val away = line.zipWithNext { a, b -> metersToSegment(location.position, a, b) }.minOrNull()!! > 50
        if (away != off) lost(away.also { off = it })
        if (stops.isNotEmpty() && DrivingRouter.metersBetween(location.position, stops[0]) <= 20) {
            stops = stops.drop(1)
            if (stops.isEmpty()) stop()
            reached(stops.isEmpty())
        }
    }

    private fun metersToSegment(p: Point, a: Point, b: Point): Double {
        val k = cos(Math.toRadians(p.latitude))
        val ax = (a.longitude - p.longitude) * k * M; val ay = (a.latitude - p.latitude) * M
        val dx = (b.longitude - a.longitude) * k * M; val dy = (b.latitude - a.latitude) * M
        val t = if (dx == 0.0 && dy == 0.0) 0.0 else (-(ax * dx + ay * dy) / (dx * dx + dy * dy)).coerceIn(0.0, 1.0)
        return hypot(ax + t * dx, ay + t * dy)
    }

    private companion object { const val M = 111_320.0 }
}
