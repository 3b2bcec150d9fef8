// Stand-in for MapKit's transport navigation balloons (com.yandex.mapkit.navigation.transport.layer.balloons).
package com.yandex.mapkit.navigation.transport.layer.balloons

import com.yandex.mapkit.navigation.transport.layer.RouteView

class BalloonView {
    var isEnabled = true
}

interface BalloonViewListener {
    fun onBalloonViewsChanged(route: RouteView)
    fun onBalloonVisibilityChanged(balloon: BalloonView)
    fun onBalloonContentChanged(balloon: BalloonView)
    fun onBalloonViewTap(balloon: BalloonView)
}
