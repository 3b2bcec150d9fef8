// Stand-in for MapKit's driving router (com.yandex.mapkit.directions): a route is computed from the
// request points as straight segments between them, its length by the haversine formula and its time
// at a constant 60 km/h (no traffic is known, so every segment's jam type is UNKNOWN). The result is
// delivered on the main thread unless the session is cancelled first.
package com.yandex.mapkit.directions.driving

import android.os.Handler
import android.os.Looper
import com.yandex.mapkit.LocalizedValue
import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.map.PolylineMapObject
import com.yandex.mapkit.navigation.JamStyle
import com.yandex.mapkit.navigation.JamType
import com.yandex.runtime.Error
import java.util.UUID

enum class DrivingRouterType { ONLINE, OFFLINE, COMBINED }

class DrivingOptions {
    var routesCount: Int? = null
    var initialAzimuth: Double? = null
    var avoidTolls: Boolean? = null
}

class VehicleOptions

interface ConditionsListener {
    fun onConditionsUpdated()
    fun onConditionsOutdated()
}

data class Weight(val time: LocalizedValue, val timeWithTraffic: LocalizedValue, val distance: LocalizedValue)

data class Flags(val predicted: Boolean = false, val blocked: Boolean = false, val hasTolls: Boolean = false)

data class DrivingRouteMetadata(val weight: Weight, val flags: Flags)

data class JamSegment(val jamType: JamType, val speed: Double)

class DrivingRoute(val requestPoints: List<RequestPoint>, val geometry: Polyline, val metadata: DrivingRouteMetadata, val jamSegments: List<JamSegment>) {
    val routeId: String = UUID.randomUUID().toString()
    private val conditionsListeners = mutableSetOf<ConditionsListener>()

    /**
     * Listeners are only stored in this stub and never called, unlike MapKit, whose routes tell
     * them when traffic conditions are updated or become outdated.
     */
    fun addConditionsListener(listener: ConditionsListener) { conditionsListeners.add(listener) }

    fun removeConditionsListener(listener: ConditionsListener) { conditionsListeners.remove(listener) }
}

class DrivingSession internal constructor(private val handler: Handler, private val task: Runnable) {
    interface DrivingRouteListener {
        fun onDrivingRoutes(routes: MutableList<DrivingRoute>)
        fun onDrivingRoutesError(error: Error)
    }

    fun cancel() = handler.removeCallbacks(task)
}

class DrivingRouter internal constructor() {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The driving and vehicle options are ignored in this stub, so routesCount or avoidTolls
     * change nothing and at most one route comes back; MapKit's router takes them into account
     * when building routes.
     */
    fun requestRoutes(
        points: List<RequestPoint>,
        drivingOptions: DrivingOptions,
        vehicleOptions: VehicleOptions,
        routeListener: DrivingSession.DrivingRouteListener,
    ): DrivingSession {
        val task = Runnable {
            if (points.size < 2) routeListener.onDrivingRoutesError(Error("at least two request points are needed"))
            else routeListener.onDrivingRoutes(mutableListOf(route(points)))
        }
        handler.post(task)
        return DrivingSession(handler, task)
    }

    private fun route(points: List<RequestPoint>): DrivingRoute {
        val geometry = points.map { it.point }
        val distance = geometry.zipWithNext { a, b -> metersBetween(a, b) }.sum()
        val seconds = distance / SPEED
        val time = LocalizedValue(seconds, "${Math.round(seconds / 60)} min")
        val weight = Weight(time, time, LocalizedValue(distance, if (distance < 1000) "${Math.round(distance)} m" else "%.1f km".format(distance / 1000)))
        val segments = geometry.zipWithNext { _, _ -> JamSegment(JamType.UNKNOWN, SPEED) }
        return DrivingRoute(points, Polyline(geometry), DrivingRouteMetadata(weight, Flags()), segments)
    }

    companion object {
        private const val SPEED = 60_000.0 / 3600

        fun metersBetween(a: Point, b: Point): Double {
            val dLat = Math.toRadians(b.latitude - a.latitude)
            val dLon = Math.toRadians(b.longitude - a.longitude)
            val h = Math.sin(dLat / 2).let { it * it } +
                Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2).let { it * it }
            return 2 * 6_371_000.0 * Math.asin(Math.sqrt(h))
        }
    }
}

/** Draws a route on a polyline: the route's geometry, each segment coloured by its jam type. */
object RouteHelper {
    @JvmStatic fun updatePolyline(polyline: PolylineMapObject, route: DrivingRoute, style: JamStyle, drawTraffic: Boolean) {
        polyline.geometry = route.geometry
        applyJamStyle(polyline, style)
        polyline.strokeColors = route.jamSegments.map { if (drawTraffic) it.jamType.ordinal else JamType.UNKNOWN.ordinal }
    }

    @JvmStatic fun applyJamStyle(polyline: PolylineMapObject, style: JamStyle) {
        style.colors.forEach { polyline.setPaletteColor(it.jamType.ordinal, it.jamColor) }
    }
}
