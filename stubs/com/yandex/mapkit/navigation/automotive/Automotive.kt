// Stand-in for MapKit's driving navigation (com.yandex.mapkit.navigation.automotive): routes are requested from the
// stand-in driving router; guidance on a route hands on the device's locations (RouteFollower), with the route's
// inner vertices as its upcoming manoeuvres; the guidance camera tells its listeners of mode changes.
package com.yandex.mapkit.navigation.automotive

import com.yandex.mapkit.LocalizedValue
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.directions.driving.DrivingOptions
import com.yandex.mapkit.directions.driving.DrivingRoute
import com.yandex.mapkit.directions.driving.DrivingRouter
import com.yandex.mapkit.directions.driving.DrivingRouterType
import com.yandex.mapkit.directions.driving.DrivingSession
import com.yandex.mapkit.directions.driving.VehicleOptions
import com.yandex.mapkit.geometry.PolylinePosition
import com.yandex.mapkit.location.Location
import com.yandex.mapkit.location.LocationManager
import com.yandex.mapkit.navigation.RouteFollower
import com.yandex.runtime.Error

enum class RouteChangeReason { NONE, USER, ROUTE_LOST, ALTERNATIVE, FASTER, RETURN_TO_ROUTE }

enum class SpeedLimitStatus { BELOW_LIMIT, STRICT_LIMIT_EXCEEDED, TOLERANT_LIMIT_EXCEEDED }

interface GuidanceListener {
    fun onAlternativesChanged() {}
    fun onCurrentRouteChanged(reason: RouteChangeReason) {}
    fun onFastestAlternativeChanged() {}
    fun onLocationChanged() {}
    fun onReturnedToRoute() {}
    fun onRoadNameChanged() {}
    fun onRouteFinished() {}
    fun onRouteLost() {}
    fun onSpeedLimitStatusUpdated() {}
    fun onSpeedLimitUpdated() {}
    fun onStandingStatusChanged() {}
    fun onWayPointReached() {}
}

interface NavigationListener {
    fun onAlternativesRequested(currentRoute: DrivingRoute) {}
    fun onParkingRoutesRequested() {}
    fun onResetRoutes() {}
    fun onRoutesBuilt() {}
    fun onRoutesRequestError(error: Error) {}
    fun onRoutesRequested(points: List<RequestPoint>) {}
    fun onUriResolvingRequested(uri: String) {}
}

interface WindshieldListener {
    fun onManoeuvresChanged()
    fun onDirectionSignChanged()
    fun onLaneSignChanged()
    fun onRoadEventsChanged()
}

data class UpcomingManoeuvre(val position: PolylinePosition)

class Windshield {
    private val listeners = mutableSetOf<WindshieldListener>()
    var manoeuvres: List<UpcomingManoeuvre> = emptyList()
        internal set(value) { field = value; listeners.toList().forEach { it.onManoeuvresChanged() } }

    fun addListener(listener: WindshieldListener) { listeners.add(listener) }

    fun removeListener(listener: WindshieldListener) { listeners.remove(listener) }
}

class Guidance internal constructor(private val locations: LocationManager) {
    private val listeners = mutableSetOf<GuidanceListener>()
    private var follower: RouteFollower? = null
    var location: Location? = null
        private set
    var roadName: String? = null
    var speedLimitStatus = SpeedLimitStatus.BELOW_LIMIT
    var speedLimit: LocalizedValue? = null
    var currentRoute: DrivingRoute? = null
        private set
    val windshield = Windshield()

    fun addListener(listener: GuidanceListener) { listeners.add(listener) }

    fun removeListener(listener: GuidanceListener) { listeners.remove(listener) }

    /**
     * Locations are only stored and handed on. Nothing compares them with the route, so
     * onRouteLost, onReturnedToRoute, onWayPointReached and onRouteFinished are never called, and
     * roadName and speedLimit keep whatever was assigned to them. In MapKit, guidance reports
     * these as the driver moves along the route.
     */
    internal fun start(route: DrivingRoute) {
        follower?.stop()
        currentRoute = route
        tell { onCurrentRouteChanged(RouteChangeReason.USER) }
        val line = route.geometry.points
        windshield.manoeuvres = (1 until line.size - 1).map { UpcomingManoeuvre(PolylinePosition(it, 0.0)) }
        follower = RouteFollower(locations) { location = it; tell { onLocationChanged() } }
    }

    private fun tell(event: GuidanceListener.() -> Unit) = listeners.toList().forEach(event)
}

class Navigation internal constructor(locations: LocationManager) {
    private val listeners = mutableSetOf<NavigationListener>()
    private val router = DrivingRouter()
    private var session: DrivingSession? = null
    val guidance = Guidance(locations)
    var routes: List<DrivingRoute> = emptyList()
        private set

    fun addListener(listener: NavigationListener) { listeners.add(listener) }

    fun removeListener(listener: NavigationListener) { listeners.remove(listener) }

    fun requestRoutes(points: List<RequestPoint>, initialAzimuth: Double?, routesCount: Int?) {
        session?.cancel()
        tell { onRoutesRequested(points) }
        session = router.requestRoutes(points, DrivingOptions(), VehicleOptions(), object : DrivingSession.DrivingRouteListener {
            override fun onDrivingRoutes(routes: MutableList<DrivingRoute>) {
                this@Navigation.routes = routes
                tell { onRoutesBuilt() }
            }

            override fun onDrivingRoutesError(error: Error) = tell { onRoutesRequestError(error) }
        })
    }

    fun startGuidance(route: DrivingRoute) = guidance.start(route)

    private fun tell(event: NavigationListener.() -> Unit) = listeners.toList().forEach(event)
}

object NavigationFactory {
    @JvmStatic fun createNavigation(type: DrivingRouterType) = Navigation(MapKitFactory.getInstance().createLocationManager())
}

data class LaneSign(val position: PolylinePosition)

data class LaneSignBalloon(val laneSign: LaneSign)

data class ManoeuvreBalloon(val position: PolylinePosition)

data class ManoeuvreWithLaneSignBalloon(val manoeuvre: ManoeuvreBalloon, val laneSign: LaneSign)

data class Balloon(val manoeuvre: ManoeuvreBalloon?, val laneSign: LaneSignBalloon?, val manoeuvreWithLaneSign: ManoeuvreWithLaneSignBalloon?)

enum class CameraMode { FOLLOWING, OVERVIEW, FREE }

interface CameraListener {
    fun onCameraModeChanged()
}

/** The guidance camera: its mode, and the listeners told when the mode changes. */
class Camera internal constructor() {
    private val listeners = mutableSetOf<CameraListener>()
    private var mode = CameraMode.FREE

    fun cameraMode() = mode

    fun setCameraMode(cameraMode: CameraMode) {
        if (mode == cameraMode) return
        mode = cameraMode
        listeners.toList().forEach { it.onCameraModeChanged() }
    }

    fun addListener(listener: CameraListener) { listeners.add(listener) }

    fun removeListener(listener: CameraListener) { listeners.remove(listener) }
}
