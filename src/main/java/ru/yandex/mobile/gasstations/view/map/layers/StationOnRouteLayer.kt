/*
 * Puts route search results on the map as tappable station markers and reacts to taps on them.
 * showStation cancels any earlier load and turns items that have coordinates into StationHolder
 * objects on a single-thread dispatcher shared by every instance. It then shows them in batches on
 * the scope's own context and records each one in holders. clear stops a running load and empties
 * holders and the three marker layers. A tap on a marker whose user data is a StationPoint focuses
 * the camera on it and passes it to onStationSelected.
 */
package ru.yandex.mobile.gasstations.view.map.layers

import android.content.Context
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectCollection
import com.yandex.mapkit.map.MapObjectTapListener
import conversions.toPoint as toMapKitPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.navigator.models.response.SearchRouteItem
import ru.yandex.mobile.gasstations.view.map.MapCamera
import ru.yandex.mobile.gasstations.view.map.MapPinImageLoader
import ru.yandex.mobile.gasstations.view.map.layers.station.StationHolder
import ru.yandex.mobile.gasstations.view.map.layers.station.StationMarkerLayers
import ru.yandex.mobile.gasstations.view.map.provider.MapResourcesProvider
import stations.RouteStationModel

class StationOnRouteLayer(
    collection: MapObjectCollection,
    private val context: Context,
    private val scope: CoroutineScope,
    private val camera: MapCamera,
    private val pinImageLoader: MapPinImageLoader,
) : MapObjectTapListener {

    companion object {
        /**
         * Batch size for showing holders: 65 holders give batches of 30, 30 and 5, each followed
         * by a 50 ms pause.
         */
        private const val STEP_COUNT = 30

        private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }

    private val resourcesProvider: MapResourcesProvider = MapResourcesProvider(context)
    /**
     * Registering this class on the child collection routes marker taps to onMapObjectTap.
     */
    private val stationCollection = StationMarkerLayers(collection.addCollection().also { it.addTapListener(this) })
    val holders = arrayListOf<StationHolder>()

    private var stationJob: Job? = null

    var onStationSelected: (StationPoint) -> Unit = {}

    fun showStation(items: List<SearchRouteItem>) {
        // Cancels the previous job and clears old markers so two loads never add to the same
        // layers.
        clear()
        stationJob = scope.launch(dispatcher) {
            val list = items
                .mapNotNull { station ->
                    val lat = station.lat
                    val lon = station.lon
                    // Items missing either coordinate are dropped, so 5 items with one null lon
                    // yield 4 holders.
                    if (lat == null || lon == null) return@mapNotNull null
                    val point = StationPoint().apply {
                        this.id = station.id
                        this.name = station.name
                        this.location = ru.elranor.android.sdk.navigator.models.data.Point(lat, lon)
                        this.objectType = station.objectType
                    }
                    StationHolder(
                        station = point,
                        info = RouteStationModel(context, station),
                        layersHolder = stationCollection,
                        resourceProvider = resourcesProvider,
                        mapPinImageLoader = pinImageLoader,
                    )
                }
            // Holders are shown in batches on the scope's context with a short pause between batches.
            list.chunked(STEP_COUNT).forEach {
                // Dropping the scope's Job keeps this block a child of stationJob, so cancelling
                // it also stops work in later batches.
                withContext(scope.coroutineContext.minusKey(Job)) {
                    it.forEach {
                        // Only stations of the alien fuel type are drawn in compact mode.
                        it.setCompactMode(it.station.objectType == ObjectType.FuelStationAlien.rawValue)
                        it.showStation(context)
                        holders.add(it)
                    }
                }
                delay(50)
            }
        }
    }

    fun clear() {
        stationJob?.cancel()
        holders.clear()
        stationCollection.smallLayer.clear()
        stationCollection.bigLayer.clear()
        stationCollection.stationLayer.clear()
    }

    override fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean {
        // Returning false for other user data leaves the tap unhandled here.
        val station = mapObject.userData as? StationPoint
        if (station != null) {
            station.location?.let { location ->
                val mapPoint = location.toMapKitPoint()
                // The camera moves only when a location exists, but the callback below fires
                // either way.
                camera.focusToPoint(mapPoint, null)
            }
            onStationSelected(station)
            return true
        }
        return false
    }
}
