// Stand-in for MapKit's transport navigation (com.yandex.mapkit.navigation.transport): the types and
// listener registration that the Flutter map plugin uses; no guidance runs.
package com.yandex.mapkit.navigation.transport

import com.yandex.mapkit.location.Location
import com.yandex.runtime.Error

enum class RouteChangeReason { NONE, USER, ROUTE_LOST, RETURN_TO_ROUTE }

interface GuidanceListener {
    fun onCurrentRouteChanged(reason: RouteChangeReason)
    fun onCurrentRouteFinished()
    fun onCurrentRouteLost()
    fun onLocationChanged()
    fun onReachedRequestPoint()
    fun onReturnedToRoute()
}

interface NavigationListener {
    fun onResetRoutes()
    fun onRoutesBuilt()
    fun onRoutingError(error: Error)
}

class Guidance {
    private val listeners = mutableSetOf<GuidanceListener>()
    var location: Location? = null

    fun addListener(listener: GuidanceListener) { listeners.add(listener) }

    fun removeListener(listener: GuidanceListener) { listeners.remove(listener) }
}

class Navigation {
    private val listeners = mutableSetOf<NavigationListener>()
    val guidance = Guidance()

    fun addListener(listener: NavigationListener) { listeners.add(listener) }

    fun removeListener(listener: NavigationListener) { listeners.remove(listener) }
}
