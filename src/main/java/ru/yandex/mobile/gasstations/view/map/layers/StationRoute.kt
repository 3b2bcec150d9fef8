/*
 * Draws alternative driving routes between two points as RouteLayer objects in a child map
 * collection and highlights one of them. showRoute waits out a 250 ms debounce, then asks
 * RouteProvider for routes with the destination listed first. It replaces every existing layer
 * with new ones, reports a box around the first route to onDone, and selects the fastest route
 * when interactive. Tapping an unselected layer selects it and reports its route through
 * onRouteSelected. delayJob, routeJob and layers are mutable state shared by the coroutines
 * launched on scope and by clearRoutes.
 */
package ru.yandex.mobile.gasstations.view.map.layers

import com.yandex.mapkit.RequestPoint
import com.yandex.mapkit.RequestPointType
import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.BoundingBoxHelper
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.MapObjectCollection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.yandex.mobile.gasstations.services.location.RouteProvider
import ru.yandex.mobile.gasstations.view.map.MapWrapper

class StationRoute(
    objectCollection: MapObjectCollection,
    private val mapWrapper: MapWrapper,
    private val scope: CoroutineScope,
) {
    private val routeProvider by lazy { RouteProvider() }
    private val layers: MutableList<RouteLayer> = mutableListOf()
    /**
     * Every route layer draws into this child collection of objectCollection.
     */
    private val collection: MapObjectCollection
        = objectCollection.addCollection()

    var onRouteSelected: (RouteProvider.Route) -> Unit
        = {}
    var interactive: Boolean = true

    /**
     * Traffic colouring is enabled only on the layer identical to the argument, which is also
     * lifted to zIndex 1 above the others at 0; passing a layer not in the list deselects all of
     * them.
     */
    fun selectLayer(layer: RouteLayer) {
        for (it in layers) {
            it.setTrafficEnabled(it === layer)
            it.zIndex = if (it.trafficEnabled) 1f else 0f
        }
    }

    private var delayJob: Job? = null
    private var routeJob: Job? = null

    /**
     * Cancels the pending debounce and request coroutines, then resets and forgets every layer.
     */
    fun clearRoutes() {
        routeJob?.cancel()
        delayJob?.cancel()
        layers.forEach { it.reset() }
        layers.clear()
    }

    fun showRoute(
        from: Point?,
        to: Point?,
        count: Int,
        onDone: (BoundingBox?, List<RouteProvider.Route>?) -> Unit,
    ) {
        // Cancelling the earlier debounce means only the last of several quick calls proceeds;
        // three calls 100 ms apart issue a single request.
        delayJob?.cancel()
        delayJob = scope.launch {
            // Debounce repeated requests
            delay(250)
            if (from != null && to != null) {
                val requestPoints = listOf(
                    RequestPoint(to, RequestPointType.WAYPOINT, null, null),
                    RequestPoint(from, RequestPointType.WAYPOINT, null, null),
                )
                routeJob = scope.launch {
                    routeProvider.requestRoutes(requestPoints, count) { result ->
                        if (result.isNotEmpty()) {
                            // Old layers are removed only once a non-empty result arrives, so
                            // previous routes stay on the map while the request runs.
                            layers.forEach { it.reset() }
                            layers.clear()
                            result.forEach { route ->
                                val layer = RouteLayer(
                                    mapWrapper.context,
                                    collection,
                                    1f,
                                    4f,
                                )
                                // Without interactive mode, layers get no tap handler.
                                if (interactive)
                                    layer.onTapped = {
                                        if (!it.trafficEnabled) {
                                            this@StationRoute.selectLayer(it)
                                            it.route?.let { selected -> onRouteSelected(selected) }
                                        }
                                    }
                                layers.add(layer)
                                layer.show(
                                    RouteLayer.Label.Center,
                                    route,
                                    true,
                                )
                            }
                            val geometry = layers.firstOrNull()?.route?.geometry
                            // The box comes from the first route's geometry alone, widened by
                            // expand(1.3); without geometry onDone receives null for both
                            // arguments.
                            if (layers.map { it.bounds }.isNotEmpty() && geometry != null)
                                onDone(BoundingBoxHelper.getBounds(geometry).expand(1.3), result)
                            else
                                onDone(null, null)

                            if (interactive && layers.isNotEmpty()) {
                                // A route without time counts as infinitely slow, so a timed route
                                // is always preferred.
                                selectLayer(layers.minBy { it.route?.time ?: Double.POSITIVE_INFINITY })
                            } else {
                                // In non-interactive mode every route is highlighted at the same
                                // zIndex.
                                layers.forEach {
                                    it.setTrafficEnabled(true)
                                    it.zIndex = 1f
                                }
                            }
                        } else {
                            // An empty result clears any routes still shown.
                            clearRoutes()
                        }
                    }
                }
            } else {
                clearRoutes()
            }
        }
    }

    companion object {
        /**
         * Grows the box symmetrically around its centre. A latitude span of 10 with ratio 1.3
         * gives dLatitude = 10 × 0.3 / 2 = 1.5, so the span becomes 13. A ratio below 1 shrinks
         * the box.
         */
        fun BoundingBox.expand(
            ratio: Double,
        ): BoundingBox {
            val dLatitude: Double = (northEast.latitude - southWest.latitude) * (ratio - 1F) / 2
            val dLongitude: Double = (northEast.longitude - southWest.longitude) * (ratio - 1F) / 2
            return BoundingBox(
                Point(
                    southWest.latitude - dLatitude,
                    southWest.longitude - dLongitude,
                ),
                Point(
                    northEast.latitude + dLatitude,
                    northEast.longitude + dLongitude,
                )
            )
        }
    }
}
