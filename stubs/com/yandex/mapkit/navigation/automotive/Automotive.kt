// Stand-in for MapKit's driving navigation (com.yandex.mapkit.navigation.automotive): the types and the
// listener registration that the Flutter map plugin uses; the stand-in runs no guidance, so the
// guidance holds no location or route until one is set; the guidance camera tells its listeners of mode changes.
package com.yandex.mapkit.navigation.automotive

import com.yandex.mapkit.LocalizedValue
import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.directions.driving.DrivingRoute
import com.yandex.mapkit.geometry.PolylinePosition
import com.yandex.mapkit.location.Location
import com.yandex.runtime.Error

enum class RouteChangeReason { NONE, USER, ROUTE_LOST, ALTERNATIVE, FASTER, RETURN_TO_ROUTE }

enum class SpeedLimitStatus { BELOW_LIMIT, STRICT_LIMIT_EXCEEDED, TOLERANT_LIMIT_EXCEEDED }

interface GuidanceListener {
    fun onAlternativesChanged()
    fun onCurrentRouteChanged(reason: RouteChangeReason)
    fun onFastestAlternativeChanged()
    fun onLocationChanged()
    fun onReturnedToRoute()
    fun onRoadNameChanged()
    fun onRouteFinished()
    fun onRouteLost()
    fun onSpeedLimitStatusUpdated()
    fun onSpeedLimitUpdated()
    fun onStandingStatusChanged()
    fun onWayPointReached()
}

interface NavigationListener {
    fun onAlternativesRequested(currentRoute: DrivingRoute)
    fun onParkingRoutesRequested()
    fun onResetRoutes()
    fun onRoutesBuilt()
    fun onRoutesRequestError(error: Error)
    fun onRoutesRequested(points: List<RequestPoint>)
    fun onUriResolvingRequested(uri: String)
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

    fun addListener(listener: WindshieldListener) { listeners.add(listener) }

    fun removeListener(listener: WindshieldListener) { listeners.remove(listener) }
}

class Guidance {
    private val listeners = mutableSetOf<GuidanceListener>()
    var location: Location? = null
    var roadName: String? = null
    var speedLimitStatus = SpeedLimitStatus.BELOW_LIMIT
    var speedLimit: LocalizedValue? = null
    var currentRoute: DrivingRoute? = null
    val windshield = Windshield()

    fun addListener(listener: GuidanceListener) { listeners.add(listener) }

    fun removeListener(listener: GuidanceListener) { listeners.remove(listener) }
}

class Navigation {
    private val listeners = mutableSetOf<NavigationListener>()
    val guidance = Guidance()

    fun addListener(listener: NavigationListener) { listeners.add(listener) }

    fun removeListener(listener: NavigationListener) { listeners.remove(listener) }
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
class Camera {
    private val listeners = mutableSetOf<CameraListener>()
    private var mode = CameraMode.FOLLOWING

    fun cameraMode() = mode

    fun setCameraMode(cameraMode: CameraMode) {
        if (mode == cameraMode) return
        mode = cameraMode
        listeners.toList().forEach { it.onCameraModeChanged() }
    }

    fun addListener(listener: CameraListener) { listeners.add(listener) }

    fun removeListener(listener: CameraListener) { listeners.remove(listener) }
}
