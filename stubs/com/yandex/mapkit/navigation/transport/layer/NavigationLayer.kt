// Stand-in for MapKit's transport navigation layer (com.yandex.mapkit.navigation.transport.layer): it shows the
// navigation's routes as route views and its request points, telling its listeners when they change.
package com.yandex.mapkit.navigation.transport.layer

import com.yandex.mapkit.map.MapWindow
import com.yandex.mapkit.navigation.transport.Navigation
import com.yandex.mapkit.navigation.transport.NavigationListener
import com.yandex.mapkit.navigation.transport.Route
import com.yandex.mapkit.navigation.transport.layer.balloons.BalloonViewListener

class RouteView(val route: Route)

interface RouteViewListener {
    fun onRouteTap(routeView: RouteView)
    fun onRouteViewsChanged()
}

interface RequestPointViewListener {
    fun onRequestPointTap(requestPointIndex: Int)
    fun onRequestPointViewsChanged()
}

class NavigationLayer internal constructor(private val navigation: Navigation) {
    private val balloonViewListeners = mutableSetOf<BalloonViewListener>()
    private val routeListeners = mutableSetOf<RouteViewListener>()
    private val requestPointViewListeners = mutableSetOf<RequestPointViewListener>()
    var routes: List<RouteView> = emptyList()
        private set

    init {
        navigation.addListener(object : NavigationListener {
            override fun onRoutesBuilt() = show()
        })
    }

    private fun show() {
        routes = navigation.routes.map(::RouteView)
        requestPointViewListeners.toList().forEach { it.onRequestPointViewsChanged() }
        routeListeners.toList().forEach { it.onRouteViewsChanged() }
        routes.forEach { view -> balloonViewListeners.toList().forEach { it.onBalloonViewsChanged(view) } }
    }

    fun addBalloonViewListener(listener: BalloonViewListener) { balloonViewListeners.add(listener) }
    fun removeBalloonViewListener(listener: BalloonViewListener) { balloonViewListeners.remove(listener) }
    fun addRouteListener(listener: RouteViewListener) { routeListeners.add(listener) }
    fun removeRouteListener(listener: RouteViewListener) { routeListeners.remove(listener) }
    fun addRequestPointViewListener(listener: RequestPointViewListener) { requestPointViewListeners.add(listener) }
    fun removeRequestPointViewListener(listener: RequestPointViewListener) { requestPointViewListeners.remove(listener) }
}

object NavigationLayerFactory {
    /**
     * mapWindow is ignored, so no route or request point is drawn on the map, unlike in MapKit's
     * transport navigation layer.
     */
    @JvmStatic fun createNavigationLayer(mapWindow: MapWindow, navigation: Navigation) = NavigationLayer(navigation)
}
