// Stand-in for MapKit's transport navigation layer (com.yandex.mapkit.navigation.transport.layer and
// .layer.balloons): the types and listener registration that the Flutter map plugin uses.
package com.yandex.mapkit.navigation.transport.layer

import com.yandex.mapkit.navigation.transport.layer.balloons.BalloonViewListener

class RouteView

interface RouteViewListener {
    fun onRouteTap(routeView: RouteView)
    fun onRouteViewsChanged()
}

interface RequestPointViewListener {
    fun onRequestPointTap(requestPointIndex: Int)
    fun onRequestPointViewsChanged()
}

class NavigationLayer {
    private val balloonViewListeners = mutableSetOf<BalloonViewListener>()
    private val routeListeners = mutableSetOf<RouteViewListener>()
    private val requestPointViewListeners = mutableSetOf<RequestPointViewListener>()

    fun addBalloonViewListener(listener: BalloonViewListener) { balloonViewListeners.add(listener) }
    fun removeBalloonViewListener(listener: BalloonViewListener) { balloonViewListeners.remove(listener) }
    fun addRouteListener(listener: RouteViewListener) { routeListeners.add(listener) }
    fun removeRouteListener(listener: RouteViewListener) { routeListeners.remove(listener) }
    fun addRequestPointViewListener(listener: RequestPointViewListener) { requestPointViewListeners.add(listener) }
    fun removeRequestPointViewListener(listener: RequestPointViewListener) { requestPointViewListeners.remove(listener) }
}
