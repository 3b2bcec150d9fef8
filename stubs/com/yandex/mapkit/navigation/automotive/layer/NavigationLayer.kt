// Stand-in for MapKit's driving navigation layer (com.yandex.mapkit.navigation.automotive.layer): the
// types and listener registration that the Flutter map plugin uses.
package com.yandex.mapkit.navigation.automotive.layer

import com.yandex.mapkit.directions.driving.DrivingRoute
import com.yandex.mapkit.navigation.automotive.Balloon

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

class NavigationLayer {
    private val balloonViewListeners = mutableSetOf<BalloonViewListener>()
    private val listeners = mutableSetOf<NavigationLayerListener>()
    private val requestPointListeners = mutableSetOf<RequestPointListener>()
    private val routeViewListeners = mutableSetOf<RouteViewListener>()

    fun addBalloonViewListener(listener: BalloonViewListener) { balloonViewListeners.add(listener) }
    fun removeBalloonViewListener(listener: BalloonViewListener) { balloonViewListeners.remove(listener) }
    fun addListener(listener: NavigationLayerListener) { listeners.add(listener) }
    fun removeListener(listener: NavigationLayerListener) { listeners.remove(listener) }
    fun addRequestPointListener(listener: RequestPointListener) { requestPointListeners.add(listener) }
    fun removeRequestPointListener(listener: RequestPointListener) { requestPointListeners.remove(listener) }
    fun addRouteViewListener(listener: RouteViewListener) { routeViewListeners.add(listener) }
    fun removeRouteViewListener(listener: RouteViewListener) { routeViewListeners.remove(listener) }
}
