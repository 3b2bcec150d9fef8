// Stand-in for MapKit's directions entry point (com.yandex.mapkit.directions): makes driving routers.
package com.yandex.mapkit.directions

import android.content.Context
import com.yandex.mapkit.directions.driving.DrivingRouter
import com.yandex.mapkit.directions.driving.DrivingRouterType

class Directions internal constructor() {
    /**
     * This stub ignores both the context given to initialize and the router type, so getInstance
     * works without initialize and every type gets the same straight-line router; MapKit needs
     * initialize first and routes by the type.
     */
    fun createDrivingRouter(type: DrivingRouterType): DrivingRouter = DrivingRouter()
}

object DirectionsFactory {
    private val directions = Directions()

    @JvmStatic fun initialize(context: Context) {}

    @JvmStatic fun getInstance(): Directions = directions
}
