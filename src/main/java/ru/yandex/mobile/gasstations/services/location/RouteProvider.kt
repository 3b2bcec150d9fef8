/*
 * Requests driving routes from MapKit and passes them to a callback as Route values with time,
 * distance and their text forms. requestRoutes sets the route count on shared options and starts a
 * router session with a RouteListener that wraps the callback. It also ties the session to the
 * calling coroutine, so cancelling the coroutine cancels the request. RouteListener turns each
 * DrivingRoute into a Route, and reports errors as an empty list.
 */
package ru.yandex.mobile.gasstations.services.location

import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.directions.DirectionsFactory
import com.yandex.mapkit.directions.driving.DrivingOptions
import com.yandex.mapkit.directions.driving.DrivingRoute
import com.yandex.mapkit.directions.driving.DrivingRouterType
import com.yandex.mapkit.directions.driving.DrivingSession
import com.yandex.mapkit.directions.driving.VehicleOptions
import com.yandex.mapkit.geometry.Polyline
import com.yandex.runtime.Error
import java.io.Serializable
import kotlinx.coroutines.suspendCancellableCoroutine

class RouteProvider {
    /**
     * Created on the first request and reused for every later one.
     */
    private val router by lazy { DirectionsFactory.getInstance().createDrivingRouter(DrivingRouterType.COMBINED) }
    private val drivingOptions by lazy { DrivingOptions() }
    private val vehicleOptions by lazy { VehicleOptions() }

    // Results are delivered through callback; the coroutine itself is never resumed and only ends on cancellation.
    suspend fun requestRoutes(
        points: List<RequestPoint>,
        count: Int,
        callback: (List<Route>) -> Unit
    ): List<Route> {
        return suspendCancellableCoroutine {
            // drivingOptions is a single shared instance, so each call overwrites the count set by
            // the previous call.
            drivingOptions.routesCount = count

            val session = router.requestRoutes(
                points,
                drivingOptions,
                vehicleOptions,
                RouteListener(callback)
            )
            // Cancellation is the only way this coroutine ends, and it is what stops the MapKit
            // session.
            it.invokeOnCancellation { session.cancel() }

        }
    }

    class RouteListener(
        private val listener: (List<Route>) -> Unit
    ) : DrivingSession.DrivingRouteListener {
        override fun onDrivingRoutes(routes: MutableList<DrivingRoute>) {
            listener(
                routes.map {
                    // time and distance are the numeric values of the route weight, using time
                    // with traffic, and the display fields hold the matching text.
                    Route(
                        drivingRoute = it,
                        time = it.metadata.weight.timeWithTraffic.value,
                        distance = it.metadata.weight.distance.value,
                        displayTime = it.metadata.weight.timeWithTraffic.text,
                        displayDistance = it.metadata.weight.distance.text,
                    )
                }
            )
        }

        /**
         * Errors reach the caller as an empty list, so the callback cannot tell a failure from a
         * result with no routes.
         */
        override fun onDrivingRoutesError(error: Error) {
            listener(emptyList())
        }

    }

    data class Route(
        val drivingRoute: DrivingRoute,
        val time: Double,
        val distance: Double,
        val displayTime: String,
        val displayDistance: String
    ) : Serializable {
        val geometry: Polyline get() = drivingRoute.geometry
    }
}
