/*
 * Draws driving routes on the map and lets the user pick one of them. showRoute asks RouteProvider
 * for up to three alternatives, draws each as a RouteLayer, selects the one with the shortest time
 * and reports padded bounds once every layer has finished drawing. Tapping an unselected layer
 * selects it and reports its route. showViaRoute draws one thicker route through intermediate
 * points above the alternatives. Both methods share routeJob, so a new request cancels the
 * coroutine of the previous one.
 */
package ru.yandex.mobile.gasstations.view.map.layers

import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.RequestPointType
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.BoundingBoxHelper
import com.yandex.mapkit.geometry.Point
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.yandex.mobile.gasstations.services.location.RouteProvider
import ru.yandex.mobile.gasstations.view.map.MapWrapper
import ru.yandex.mobile.gasstations.view.map.layers.StationRoute.Companion.expand

class DriveRoute(
    private val mapWrapper: MapWrapper,
    private val scope: CoroutineScope
) {
    private var routeJob: Job? = null
    private val routeProvider by lazy { RouteProvider() }
    /**
     * All RouteLayers made here draw into this one collection, which is added to the routes layer
     * on first use.
     */
    private val mapObjects by lazy {
        mapWrapper.layersProvider.routesLayer.addCollection()
    }
    /**
     * Holds only the via route from showViaRoute; it is kept apart from layers, so replacing or
     * clearing the alternatives handles it separately.
     */
    private var currentLayer: RouteLayer? = null
    private val layers = ArrayList<RouteLayer>()

    var onRouteSelected: (RouteProvider.Route) -> Unit = {}

    /**
     * Exactly the given layer gets traffic colouring and z-index 1, and every other layer gets 0,
     * so the selected route draws on top.
     */
    private fun selectLayer(layer: RouteLayer) {
        layers.forEach {
            it.setTrafficEnabled(it == layer)
            it.zIndex = if (it.trafficEnabled) 1.0f else 0.0f
        }
    }

    private fun createRouteLayer(alphaBrightness: Float, width: Float): RouteLayer {
        return RouteLayer(mapWrapper.context, mapObjects, alphaBrightness, width).apply {
            onTapped = {
                if (it.trafficEnabled.not()) {
                    it
                } else {
                    null
                }?.let {
                    selectLayer(it)
                    it.route?.let { route ->
                        onRouteSelected(route)
                        clearCurrentRoute()
                    }
                }
            }
        }
    }

    /**
     * Cancels any pending request and resets both the via layer and every alternative layer.
     */
    fun clearRoutes() {
        routeJob?.cancel(null)
        clearCurrentRoute()
        layers.forEach { it.reset() }
        layers.clear()
    }

    private fun clearCurrentRoute() {
        currentLayer?.reset()
        currentLayer = null
    }

    fun showRoute(
        start: Point?,
        end: Point?,
        onDone: (BoundingBox?, List<RouteProvider.Route>) -> Unit
    ) {
        // A missing endpoint is treated as a request to remove everything.
        if (start == null || end == null) {
            clearRoutes()
            return
        }
        // The end point is listed before the start point.
        val points = listOf(
            RequestPoint(end, RequestPointType.WAYPOINT, null, null),
            RequestPoint(start, RequestPointType.WAYPOINT, null, null)
        )
        routeJob?.cancel(null)
        routeJob = scope.launch {
            routeProvider.requestRoutes(points, 3) { routes ->
                val routes = routes.ifEmpty { null }?.also { routes ->
                    var doneRoutes = 0
                    // Reports the bounds once every route layer has finished drawing
                    val onEnd: () -> Unit = {
                        if (doneRoutes == routes.size) {
                            // Runs only after the last show callback, when the counter equals the
                            // route count; the bounds come from the geometry of the last layer's
                            // route only.
                            val polylines = layers.map { it.bounds }
                            val route = layers.lastOrNull()?.route?.geometry
                            if (polylines.isNotEmpty() && route != null) {
                                val bounds = BoundingBoxHelper.getBounds(route)
                                onDone(bounds.expand(1.3), routes)
                            } else {
                                onDone(null, emptyList())
                            }
                        }
                    }
                    // Layers from an earlier result are reset before the new set is drawn.
                    layers.forEach { it.reset() }
                    layers.clear()
                    routes.forEach {
                        val layer = createRouteLayer(1.0f, 4.0f)
                        layers.add(layer)
                        layer.show(RouteLayer.Label.End, it, true) {
                            doneRoutes++
                            onEnd()
                        }
                    }
                    // Select the route with the smallest duration
                    layers.lastOrNull()?.let { first ->
                        var selected = first
                        // The search starts from the last layer and replaces it only on a strictly
                        // shorter time, with a missing time counted as infinite. For times 600,
                        // 540 and 720 the second layer wins; on a tie the last layer stays
                        // selected.
                        layers.forEach {
                            val duration = it.route?.time ?: Double.POSITIVE_INFINITY
                            val selectedDuration = selected.route?.time ?: Double.POSITIVE_INFINITY
                            if (duration < selectedDuration) {
                                selected = it
                            }
                        }
                        selectLayer(selected)
                    }
                }
                // An empty result clears the map, and onDone is not called.
                if (routes == null) {
                    clearRoutes()
                }
            }
        }
    }

    fun showViaRoute(
        pickPoint: Point,
        myPoint: Point?,
        via: List<Point>,
        onComplete: (List<RouteProvider.Route>) -> Unit
    ) {
        // Without a current position or any via points, nothing is drawn or reported.
        myPoint ?: return
        via.ifEmpty { null } ?: return
        clearCurrentRoute()
        val points = ArrayList<RequestPoint>().apply {
            add(RequestPoint(myPoint, RequestPointType.WAYPOINT, null, null))
            for (via in via) {
                add(RequestPoint(via, RequestPointType.VIAPOINT, null, null))
            }
            add(RequestPoint(pickPoint, RequestPointType.WAYPOINT, null, null))
        }
        routeJob?.cancel(null)
        routeJob = scope.launch {
            routeProvider.requestRoutes(points, 1) { routes ->
                routes.lastOrNull()?.let { viaRoute ->
                    layers.forEach { it.setTrafficEnabled(false) }
                    currentLayer = createRouteLayer(2.0f, 6.0f).apply {
                        zIndex = 2.0f
                        show(RouteLayer.Label.End, viaRoute, false)
                    }
                    // onComplete is called only when at least one route came back.
                    onComplete(listOf(viaRoute))
                }
            }
        }
    }
}
