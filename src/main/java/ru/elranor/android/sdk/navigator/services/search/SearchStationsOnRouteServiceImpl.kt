/*
 * Finds fuel stations along a route before asking the server for them. When the SearchRoute
 * experiment is on, search first checks a cache keyed by route and filter. On a miss it cancels
 * any running search and launches a coroutine on the Router's scope. That coroutine runs
 * localSearch over the stations the SDK already holds, looking for ones within searchRadius of the
 * route and on its right side. If none match it caches an empty response; otherwise it fetches and
 * caches the repository's response, and the result or failure goes to the callback on the scope's
 * context.
 */
package ru.elranor.android.sdk.navigator.services.search

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import coroutines.Router
import geo.distanceBetween

import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.repository.SearchOnRouteRepository
import ru.elranor.android.sdk.navigator.models.data.Point
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.navigator.models.response.SearchRouteRequest
import ru.elranor.android.sdk.navigator.models.response.SearchRouteResponse

class SearchStationsOnRouteServiceImpl(
    private val provider: Router,
) : SearchService {

    private val keys = SearchKeys

    /**
     * Holds the most recently launched search; search and cancel both cancel it, so only the
     * latest request can reach its callback.
     */
    private var job: Job? = null
    private val sdk: TankerSdk = TankerSdk
    private val repository = SearchOnRouteRepository()

    private val responses = mutableMapOf<String, SearchRouteResponse>()
    /**
     * Radius in metres, turned into degrees with the 8.9e-6 factor: 150 m gives about 0.001335
     * degrees.
     */
    private val searchRadius = 150


    override fun search(
        request: SearchRouteRequest,
        callback: (Result<SearchRouteResponse>) -> Unit
    ) {
        if (sdk.isExperimentEnabled(Constants.Experiment.SearchRoute)) {
            val cache: SearchRouteResponse? = responses[keys.cacheKey(request)]

            if (cache != null) {
                callback.invoke(Result.success(cache))
            } else {
                // Cancelling the earlier search makes it end with a CancellationException, which
                // is dropped below, so its callback is never invoked.
                job?.cancel()

                job = provider.scope.launch(provider.dispatcher) {
                    val result = kotlin.runCatching {
                        val localSearch = localSearch(request)

                        // The locally matched stations only decide whether the server is queried;
                        // the response handed back is EMPTY or the repository's, never the local
                        // list.
                        if (localSearch.isEmpty()) {
                            val model = SearchRouteResponse.EMPTY

                            responses[keys.cacheKey(request)] = model

                            return@runCatching model
                        } else {
                            val model = repository.searchOnRoute(request)

                            responses[keys.cacheKey(request)] = model

                            return@runCatching model
                        }
                    }

                    result.getOrNull()?.let {

                        // The callback runs on the scope's own context instead of
                        // provider.dispatcher, where the search itself ran.
                        withContext(provider.scope.coroutineContext) {
                            callback.invoke(Result.success(it))
                        }
                    }

                    result.exceptionOrNull()?.let {

                        // Searches stopped by a newer request or by cancel report nothing rather
                        // than a failure.
                        if (it !is CancellationException) {
                            withContext(provider.scope.coroutineContext) {
                                callback.invoke(Result.failure(it))
                            }
                        }
                    }
                }
            }
        } else {
            // With the experiment off, an empty response is delivered at once, without caching or
            // launching a job.
            callback.invoke(
                Result.success(
                    SearchRouteResponse(
                        title = null,
                        stations = emptyList()
                    )
                )
            )
        }
    }

    companion object SearchKeys {
        fun cacheKey(request: SearchRouteRequest): String {
            // For example, routeId r1 with no filter gives the key r1-empty, so a missing filter
            // and each filter id are cached separately.
            return "${request.routeId}-${request.filterId ?: "empty"}"
        }
    }

    private fun isInBoundingBox(box: BoundingBox, point: Point?): Boolean {
        if (point == null) {
            return false
        }

        // Edges are inclusive, and a station with no location is never inside.
        return box.bottomLeft.lat <= point.lat && box.bottomLeft.lon <= point.lon && box.topRight.lat >= point.lat && box.topRight.lon >= point.lon
    }

    private suspend fun localSearch(request: SearchRouteRequest): List<StationPoint> {
        val stations = sdk.stations.currentStations()

        if (stations.isEmpty()) {
            return emptyList()
        }
        if (request.route.isEmpty()) {
            return emptyList()
        }

        val route = request.route
        // approximate degrees per metre
        val c = 8.9 * 0.000001
        // Box around the whole route, widened on each side by twice the radius (about 0.00267
        // degrees), so a cheap test can drop far-away stations before any distance is computed.
        val extBox = route.minOf { it.lat - searchRadius * c * 2 }.let { minLat ->
            route.minOf { it.lon - searchRadius * c * 2 }.let { minLon ->
                route.maxOf { it.lat + searchRadius * c * 2 }.let { maxLat ->
                    route.maxOf { it.lon + searchRadius * c * 2 }.let { maxLon ->
                        BoundingBox(
                            Point(minLat, minLon),
                            Point(maxLat, maxLon)
                        )
                    }
                }
            }
        }

        val stations2 = CopyOnWriteArrayList<StationPoint>()


        stations.filter {
            isInBoundingBox(extBox, it.location)
        }.forEach {
            // Box of one radius (about 0.001335 degrees) around the station; only route points
            // inside it get an exact distance.
            val box: BoundingBox? = it.location?.let { point ->
                point.let {
                    val c = 8.9 * 0.000001

                    it.lat - searchRadius * c
                }.let { minLat ->

                    point.let {
                        val c = 8.9 * 0.000001

                        it.lon - searchRadius * c
                    }.let { minLon ->
                        point.let {
                            val c = 8.9 * 0.000001

                            it.lat + searchRadius * c
                        }.let { maxLat ->
                            point.let {
                                val c = 8.9 * 0.000001

                                it.lon + searchRadius * c
                            }.let { maxLon ->

                                BoundingBox(
                                    Point(minLat, minLon),
                                    Point(maxLat, maxLon)
                                )
                            }
                        }
                    }
                }
            }

            withContext(Dispatchers.Default) {
                var distance = Float.MAX_VALUE
                var index = 0
                // Tracks the route point nearest the station; if no point falls in the station's
                // box, distance stays at Float.MAX_VALUE and the station is skipped.
                route.forEachIndexed { ind, p ->
                    if (it.location != null && box != null && isInBoundingBox(box, p)) {
                        val l = it.location
                        val d = distanceBetween(p.lat, p.lon, l!!.lat, l.lon).toFloat()

                        if (distance > d) {
                            distance = d
                            index = ind
                        }
                    }
                }

                // The nearest distance is compared with searchRadius, so the two must share units
                // for the cutoff to hold.
                if (distance <= searchRadius) {
                    val direction: Direction = getDirection(route, it, index)

                    if (direction == Direction.Right) {
                        stations2.add(it)
                    }
                }
            }
        }

        return stations2
    }

    private fun getDirection(route: List<Point>, point: StationPoint, index: Int): Direction {
        // Unknown covers a missing location, an index outside the route, or a route too short to
        // form a segment.
        if (point.location == null || index < 0 || index >= route.size || route.size < 2) {

            return Direction.Unknown
        }

        val p1: Point?
        val p2: Point?
        if (index + 1 < route.size) {
            p1 = route[index]
            p2 = route[index + 1]
        } else {
            p1 = route[index - 1]
            p2 = route[index]
        }

        // sign of the cross product tells on which side of the segment the station lies
        val o = (p2.lat - p1.lat) * (point.location!!.lon - p1.lon) - (p2.lon - p1.lon) * (point.location!!.lat - p1.lat)

        // Example: segment from (0,0) to (1,0) heading north, station at lat 0, lon 1: o = 1*1 -
        // 0*0 = 1 > 0, so Right, east of a northbound segment.
        return when {
            o > 0 -> Direction.Right
            o == 0.0 -> Direction.Unknown
            else -> Direction.Left
        }
    }

    enum class Direction {
        Unknown, Left, Right
    }

    data class BoundingBox(val bottomLeft: Point, val topRight: Point)

    /**
     * Clearing job after cancelling means a later search starts with nothing to cancel.
     */
    override fun cancel() {
        job?.cancel()
        job = null
    }

}
