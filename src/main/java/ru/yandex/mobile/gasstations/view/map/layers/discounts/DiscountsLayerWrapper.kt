/*
 * Keeps a map layer of discount-bearing stations in step with the station store, price and fuel
 * updates and the camera. Store, price and fuel emissions and settled camera moves all call
 * redraw. On one shared thread, redraw finds stations within 100000 distance units of the camera
 * target on this object layer that have discounts, drops holders that no longer match and adds new
 * ones to the shared map. While markers are visible, draw then creates or refreshes up to three
 * placemarks per holder and reclusters when anything was created. The filter config flow only
 * toggles the whole collection's visibility.
 */
package ru.yandex.mobile.gasstations.view.map.layers.discounts

import android.content.Context
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectCollection
import cluster.ClusterLayer
import maplayers.MapLayer
import holder.StationHolder
import pricing.PriceMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import conversions.toPoint
import extensions.removeFromMap
import prices.MapPricesProvider
import ru.elranor.android.sdk.navigator.models.data.Point as TankerPoint
import ru.elranor.android.sdk.navigator.services.station.StationsStore
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.utils.extensions.catchErrors
import ru.yandex.mobile.gasstations.view.map.provider.DiscountsPinProvider
import ru.yandex.mobile.gasstations.view.map.provider.MapResourcesProvider
import filters.FilterConfigProvider

internal class DiscountsLayerWrapper(
    private val objectCollection: MapObjectCollection,
    private val context: Context,
    private val map: com.yandex.mapkit.map.Map,
    private val resourceProvider: MapResourcesProvider,
    private val mapScope: CoroutineScope,
    private val stationTapListener: (StationPoint) -> Unit,
    private val pricesSource: MapPricesProvider?,
    private val filterConfigSource: FilterConfigProvider?,
    private val objectLayer: Int,
) : MapLayer {

    /**
     * Each stationsFlow emission triggers a redraw, and every redraw reads currentStations from
     * this store.
     */
    private val stationsCollection: StationsStore<StationPoint> = TankerSdk.stations

    /**
     * Holders are keyed by station id. They are added on the single-thread dispatcher, removed on
     * the map scope and cleared by clear(), so the map needs to be concurrent.
     */
    private val stationsMap = ConcurrentHashMap<String, StationHolder>()

    /**
     * dotLayer holds discount-description pins, stationLayer holds name and price pins, and
     * discountLayer holds the station pins that carry the StationPoint as user data.
     */
    private val dotLayer = createLayer()
    private val stationLayer = createLayer()
    private val discountLayer = createLayer()

    /**
     * Written by onCameraPositionChanged and read inside redraw on the single-thread dispatcher,
     * hence volatile.
     */
    @Volatile
    private var markersVisible = false


    /**
     * Holds only camera-driven and clearAndRedraw launches; flow-triggered redraws are not tracked
     * here, so clear() does not cancel them.
     */
    private var redrawJob: Job? = null

    init {
        // Only discountLayer gets the tap listener, and its pins are the ones given userData in
        // draw.
        discountLayer.collection.addTapListener(this)
        // The camera target is read at each emission, not when the flow is set up.
        stationsCollection.stationsFlow
            .onEach { redraw(map.cameraPosition.target) }
            .launchIn(mapScope)

        pricesSource?.priceUpdates()
            ?.onEach { redraw(map.cameraPosition.target) }
            ?.catchErrors()
            ?.launchIn(mapScope)
        pricesSource?.fuelUpdates()
            ?.onEach { redraw(map.cameraPosition.target) }
            ?.catchErrors()
            ?.launchIn(mapScope)

        filterConfigSource?.let { configSource ->
            configSource.flow
                .onEach {
                    // Visibility changes are skipped once the collection is no longer valid.
                    if (objectCollection.isValid) {
                        objectCollection.setVisible(configSource.isVisible(objectLayer))
                    }
                }
                .launchIn(mapScope)
        }
    }

    // Pins are added on the map scope in chunks of 100 with a short pause between chunks.
    private suspend fun draw() {
        // Set when any chunk creates a placemark, so clustering runs once after all chunks instead
        // of once per chunk.
        var needShow = false
        stationsMap.values.chunked(100).forEach { chunk ->
            withContext(mapScope.coroutineContext.minusKey(Job)) {
                for (stationHolder in chunk) {
                    val station = stationHolder.station

                    val price = pricesSource?.let {
                        PriceMapper.resolve(context, station, it)
                    }
                    // Prices are compared by id. For example, a change from id "a" to no price
                    // stores null and sets nameChanged, so an existing name pin gets a new icon
                    // below.
                    if (stationHolder.price?.id != price?.id) {
                        stationHolder.price = price
                        stationHolder.nameChanged = true
                    }

                    var created = false

                    // The price is updated before this check, so holders without a location or id
                    // still get their price stored but get no pins.
                    val point = station.location?.toPoint() ?: continue
                    val stationId = station.id ?: continue

                    // A pin is (re)created when it is missing or no longer valid, for example
                    // after clear() removed it from the map.
                    if (stationHolder.stationPin?.isValid != true) {
                        stationHolder.stationPin = stationHolder.discountLayer.addPlacemark(
                            point,
                            DiscountsPinProvider(stationId, stationHolder.resourceProvider),
                            stationHolder.resourceProvider.touchStyleLarge,
                        )
                        // onMapObjectTap reads this user data to find the tapped station.
                        stationHolder.stationPin?.userData = station
                        created = true
                    }

                    // Only the first discount's description is used, and the pin is created only
                    // when none valid exists, so a changed description does not replace it.
                    station.discounts
                        ?.firstOrNull()
                        ?.description
                        ?.let { name ->
                            val newPin = stationHolder.discountPin?.isValid != true
                            if (newPin) {
                                stationHolder.discountPin = stationHolder.dotLayer.addPlacemark(
                                    point,
                                    stationHolder.createIcon(
                                        "${stationId}_$name", context, name, null
                                    ),
                                    stationHolder.resourceProvider.anchorStyleLow,
                                )
                                created = true
                            }
                        }

                    station.name?.let { name ->
                        val currentPin = stationHolder.namePin?.isValid == true
                        if (!currentPin || stationHolder.nameChanged) {
                            stationHolder.nameChanged = false
                            // With no price, the icon key ends in an empty segment, e.g.
                            // "id_name_".
                            val priceId = stationHolder.price?.id ?: ""
                            // An existing name pin gets a new icon instead of a second placemark.
                            if (!currentPin) {
                                stationHolder.namePin = stationHolder.stationLayer.addPlacemark(
                                    point,
                                    stationHolder.createIcon(
                                        "${stationId}_${name}_$priceId",
                                        context,
                                        name,
                                        stationHolder.price
                                    ),
                                    stationHolder.resourceProvider.anchorStyleLow,
                                )
                                created = true
                            } else {
                                stationHolder.namePin?.setIcon(
                                    stationHolder.createIcon(
                                        "${stationId}_${name}_$priceId",
                                        context,
                                        name,
                                        stationHolder.price
                                    ),
                                    stationHolder.resourceProvider.anchorStyleLow,
                                )
                            }
                        }
                    }

                    if (created) {
                        needShow = true
                    }
                }
            }
            // The pause runs after every chunk, including the last.
            delay(20L)
        }
        withContext(mapScope.coroutineContext) {
            if (needShow) {
                // Reclustering happens only when new placemarks appeared; icon updates alone do
                // not trigger it.
                dotLayer.clusterPlacemarks()
                stationLayer.clusterPlacemarks()
                discountLayer.clusterPlacemarks()
            }
        }
    }

    private suspend fun redraw(point: Point) {
        // A single thread serialises redraw passes, so concurrent triggers cannot interleave their
        // diff of stationsMap.
        withContext(singleThreadDispatcher) {
            // A failing pass is captured and its result ignored, so the exception does not reach
            // the collecting flow.
            runCatching {
                // Stations without a location get Double.MAX_VALUE and so always fail the distance
                // filter.
                val allStations = stationsCollection
                    .currentStations()
                    .filter { (it.location?.distance(TankerPoint(point.latitude, point.longitude)) ?: Double.MAX_VALUE) <= 100000.0 }
                    .filter { it.objectLayer == objectLayer }
                // A tracked station that loses its discounts falls out here and is removed below.
                val filteredStations = allStations.filter { it.discountsAreNotEmpty }
                val newStations = filteredStations.mapNotNull { it.id }.toHashSet()
                val forRemove = stationsMap.values
                    .filter { it.station.id !in newStations }
                // Removing pins touches map objects, so it runs on the map scope.
                withContext(mapScope.coroutineContext) {
                    forRemove.forEach { stationHolder ->
                        stationsMap.remove(stationHolder.station.id)?.let { removed ->
                            removed.stationPin?.removeFromMap()
                            removed.discountPin?.removeFromMap()
                            removed.namePin?.removeFromMap()
                        }
                    }
                }
                // Existing holders are kept so their pins are reused. Null ids are excluded, so
                // the !! in associateBy below cannot meet a null.
                val forAdd = filteredStations.filter { it.id != null && !stationsMap.containsKey(it.id) }
                val newHolders = forAdd.map { station ->
                    StationHolder(
                        station = station,
                        resourceProvider = resourceProvider,
                        discountLayer = discountLayer,
                        dotLayer = dotLayer,
                        stationLayer = stationLayer
                    )
                }

                stationsMap.putAll(newHolders.associateBy { it.station.id!! })
                // While markers are hidden, holders are still tracked but no pins are drawn until
                // a later visible redraw.
                if (markersVisible) {
                    draw()
                }
            }
        }
    }

    /**
     * Each call adds a new clusterized collection to objectCollection, so the three layers are
     * separate collections drawn at z-index 1000.
     */
    private fun createLayer(): ClusterLayer {
        val stationClusterCollection = objectCollection
            .addClusterizedPlacemarkCollection {}
        return ClusterLayer(
            collection = stationClusterCollection,
            clusterRadiusDp = 30.0,
            minZoomToCluster = 20,
        ).also {
            it.collection.zIndex = 1000f
        }
    }

    /**
     * Clearing the holders as well as the layers means the next draw creates every pin again.
     */
    override fun clear() {
        redrawJob?.cancel()
        dotLayer.clear()
        discountLayer.clear()
        stationLayer.clear()
        stationsMap.clear()
    }

    /**
     * Visibility is applied at once on every call, but a redraw is scheduled only when the move
     * has finished and markers are visible.
     */
    fun onCameraPositionChanged(
        cameraPosition: CameraPosition,
        finished: Boolean,
    ) {
        redrawJob?.cancel()
        // DOT shows dotLayer and discountLayer, STATION shows stationLayer and discountLayer, and
        // HIDDEN hides all three.
        val markerType = MapResourcesProvider.MarkerType.fromZoom(cameraPosition.zoom)
        markersVisible = markerType != MapResourcesProvider.MarkerType.HIDDEN
        dotLayer.setVisible(markerType == MapResourcesProvider.MarkerType.DOT)
        stationLayer.setVisible(markerType == MapResourcesProvider.MarkerType.STATION)
        discountLayer.setVisible(markersVisible)
        if (finished && markersVisible) {
            redrawJob = mapScope.launch {
                // Any new camera event within this 500 ms window cancels the job at the top of the
                // method, which debounces redraws.
                delay(500)
                if (markersVisible) {
                    redraw(cameraPosition.target)
                } else {
                    // clear() also cancels redrawJob, which is this coroutine; the clearing calls
                    // after it do not suspend, so they still run.
                    clear()
                }
            }
        }
    }

    /**
     * Rebuilds from scratch: all pins and holders go first, then a fresh redraw starts only when
     * markers are visible.
     */
    fun clearAndRedraw() {
        clear()
        if (markersVisible) {
            // The target is captured before launching, so the redraw uses the camera position at
            // call time.
            val point = map.cameraPosition.target
            redrawJob?.cancel()
            redrawJob = mapScope.launch { redraw(point) }
        }
    }

    /**
     * Returning true consumes taps on station pins; other objects return false.
     */
    override fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean {
        val station = mapObject.userData as? StationPoint
        return if (station != null) {
            stationTapListener.invoke(station)
            true
        } else {
            false
        }
    }

    private companion object {
        /**
         * Defined in the companion, so one thread is shared by every instance and redraws of all
         * wrappers are serialised together.
         */
        val singleThreadDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }
}
