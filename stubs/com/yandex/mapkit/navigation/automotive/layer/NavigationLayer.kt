// Stand-in for MapKit's driving navigation layer (com.yandex.mapkit.navigation.automotive.layer): it shows the
// navigation's routes as route views (a manoeuvre balloon at each inner vertex) and its request points; once
// guidance starts, the guidance's route is the selected one and the camera follows it.
package com.yandex.mapkit.navigation.automotive.layer

import com.yandex.mapkit.directions.driving.DrivingRoute
import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.geometry.PolylinePosition
import com.yandex.mapkit.map.MapWindow
import com.yandex.mapkit.navigation.automotive.Balloon
import com.yandex.mapkit.navigation.automotive.Camera
import com.yandex.mapkit.navigation.automotive.CameraMode
import com.yandex.mapkit.navigation.automotive.GuidanceListener
import com.yandex.mapkit.navigation.automotive.ManoeuvreBalloon
import com.yandex.mapkit.navigation.automotive.Navigation
import com.yandex.mapkit.navigation.automotive.NavigationListener
import com.yandex.mapkit.navigation.automotive.RouteChangeReason

class BalloonView(val balloon: Balloon) {
    var isEnabled = true
}

class RouteView(val route: DrivingRoute) {
    var balloonViews: List<BalloonView> = emptyList()
}

interface BalloonViewListener {
    fun onBalloonViewsChanged(routeView: RouteView)
    fun onBalloonVisibilityChanged(balloon: BalloonView)
    fun onBalloonContentChanged(balloon: BalloonView)
    fun onBalloonViewTap(balloon: BalloonView)
}

interface NavigationLayerListener {
    fun onRoutesSourceChanged()
    fun onSelectedRouteChanged()
}

interface RequestPointListener {
    fun onRequestPointTap(requestPointIndex: Int)
    fun onRequestPointsChanged()
}

interface RouteViewListener {
    fun onRouteViewTap(route: RouteView)
    fun onRouteViewsChanged()
}

class NavigationLayer internal constructor(private val navigation: Navigation) {
    private val balloonViewListeners = mutableSetOf<BalloonViewListener>()
    private val listeners = mutableSetOf<NavigationLayerListener>()
    private val requestPointListeners = mutableSetOf<RequestPointListener>()
    private val routeViewListeners = mutableSetOf<RouteViewListener>()
    val camera = Camera()
    var routes: List<RouteView> = emptyList()
        private set

    init {
        navigation.addListener(object : NavigationListener {
            override fun onRoutesRequested(points: List<RequestPoint>) = requestPointListeners.toList().forEach { it.onRequestPointsChanged() }
            override fun onRoutesBuilt() = show(navigation.routes)
        })
        navigation.guidance.addListener(object : GuidanceListener {
            override fun onCurrentRouteChanged(reason: RouteChangeReason) {
                listeners.toList().forEach { it.onRoutesSourceChanged(); it.onSelectedRouteChanged() }
                // FOLLOWING only changes the stored mode and tells the camera listeners. The map
                // camera is not moved here, unlike in MapKit, where the following camera keeps the
                // user's position in view.
                camera.setCameraMode(CameraMode.FOLLOWING)
            }
        })
    }

    private fun show(shown: List<DrivingRoute>) {
        routes = shown.map { route ->
            RouteView(route).apply {
                balloonViews = (1 until route.geometry.points.size - 1).map { BalloonView(Balloon(ManoeuvreBalloon(PolylinePosition(it, 0.0)), null, null)) }
            }
        }
        routeViewListeners.toList().forEach { it.onRouteViewsChanged() }
        routes.forEach { view -> balloonViewListeners.toList().forEach { it.onBalloonViewsChanged(view) } }
    }

    fun addBalloonViewListener(listener: BalloonViewListener) { balloonViewListeners.add(listener) }
    fun removeBalloonViewListener(listener: BalloonViewListener) { balloonViewListeners.remove(listener) }
    fun addListener(listener: NavigationLayerListener) { listeners.add(listener) }
    fun removeListener(listener: NavigationLayerListener) { listeners.remove(listener) }
    fun addRequestPointListener(listener: RequestPointListener) { requestPointListeners.add(listener) }
    fun removeRequestPointListener(listener: RequestPointListener) { requestPointListeners.remove(listener) }
    fun addRouteViewListener(listener: RouteViewListener) { routeViewListeners.add(listener) }
    fun removeRouteViewListener(listener: RouteViewListener) { routeViewListeners.remove(listener) }
}

object NavigationLayerFactory {
    /**
     * mapWindow is ignored, so nothing is drawn on the map. MapKit's navigation layer draws the
     * routes, balloons and request points on that window.
     */
    @JvmStatic fun createNavigationLayer(mapWindow: MapWindow, navigation: Navigation) = NavigationLayer(navigation)
}
