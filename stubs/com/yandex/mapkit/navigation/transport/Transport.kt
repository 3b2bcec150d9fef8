// Stand-in for MapKit's transport navigation (com.yandex.mapkit.navigation.transport): a route is computed from the
// request points as straight segments between them (on the main thread, as a router answers); guidance on a route
// hands on the device's locations (RouteFollower).
package com.yandex.mapkit.navigation.transport

import android.os.Handler
import android.os.Looper
import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.geometry.Polyline
import com.yandex.mapkit.location.Location
import com.yandex.mapkit.location.LocationManager
import com.yandex.mapkit.navigation.RouteFollower
import com.yandex.runtime.Error

enum class RouteChangeReason { NONE, USER, ROUTE_LOST, RETURN_TO_ROUTE }

interface GuidanceListener {
    fun onCurrentRouteChanged(reason: RouteChangeReason) {}
    fun onCurrentRouteFinished() {}
    fun onCurrentRouteLost() {}
    fun onLocationChanged() {}
    fun onReachedRequestPoint() {}
    fun onReturnedToRoute() {}
}

interface NavigationListener {
    fun onResetRoutes() {}
    fun onRoutesBuilt() {}
    fun onRoutingError(error: Error) {}
}

class Route(val requestPoints: List<RequestPoint>, val geometry: Polyline)

class Guidance internal constructor(private val locations: LocationManager) {
    private val listeners = mutableSetOf<GuidanceListener>()
    private var follower: RouteFollower? = null
    var location: Location? = null
        private set
    var currentRoute: Route? = null
        private set

    fun addListener(listener: GuidanceListener) { listeners.add(listener) }

    fun removeListener(listener: GuidanceListener) { listeners.remove(listener) }

    /**
     * Locations are only stored and handed on. onCurrentRouteLost, onReturnedToRoute,
     * onReachedRequestPoint and onCurrentRouteFinished are never called here, unlike in MapKit's
     * guidance, which tracks progress along the route.
     */
    internal fun start(route: Route) {
        follower?.stop()
        currentRoute = route
        tell { onCurrentRouteChanged(RouteChangeReason.USER) }
        follower = RouteFollower(locations) { location = it; tell { onLocationChanged() } }
    }

    private fun tell(event: GuidanceListener.() -> Unit) = listeners.toList().forEach(event)
}

class Navigation internal constructor(locations: LocationManager) {
    private val listeners = mutableSetOf<NavigationListener>()
    private val handler = Handler(Looper.getMainLooper())
    val guidance = Guidance(locations)
    var routes: List<Route> = emptyList()
        private set

    fun addListener(listener: NavigationListener) { listeners.add(listener) }

    fun removeListener(listener: NavigationListener) { listeners.remove(listener) }

    fun requestRoutes(points: List<RequestPoint>) {
        handler.removeCallbacksAndMessages(null)
        handler.post {
            if (points.size < 2) tell { onRoutingError(Error("at least two request points are needed")) }
            else {
                routes = listOf(Route(points, Polyline(points.map { it.point })))
                tell { onRoutesBuilt() }
            }
        }
    }

    fun startGuidance(route: Route) = guidance.start(route)

    private fun tell(event: NavigationListener.() -> Unit) = listeners.toList().forEach(event)
}

object NavigationFactory {
    @JvmStatic fun createNavigation() = Navigation(MapKitFactory.getInstance().createLocationManager())
}
