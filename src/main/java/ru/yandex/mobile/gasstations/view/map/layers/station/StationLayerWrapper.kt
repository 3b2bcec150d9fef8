/*
 * Keeps the pins of one station layer in step with the SDK's station list. Construction registers
 * the tap listener and starts two collectors in the given scope. Each emitted station list goes
 * through show, which drops holders for stations that are gone and builds holders for new ones.
 * Each filter change shows or hides the whole collection. Camera changes switch every holder
 * between compact and full pins. clear drops all holders, and reload runs show again on the SDK's
 * current list.
 */
package ru.yandex.mobile.gasstations.view.map.layers.station

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.MapObjectCollection
import filters.FilterConfigProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import maplayers.MapLayer
import prices.MapPricesProvider
import pricing.PriceMapper
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.yandex.mobile.gasstations.view.map.MapPinImageLoader
import ru.yandex.mobile.gasstations.view.map.MapWrapper
import ru.yandex.mobile.gasstations.view.map.provider.MapResourcesProvider

/**
 * The stations of one map layer ([id] is the stations' objectLayer): a holder with pins for each
 * station in the SDK's list, compact dots when zoomed out, and a tap on a pin selects its station.
 */
class StationLayerWrapper(
    private val id: Int,
    private val layer: MapObjectCollection,
    private val mapWrapper: MapWrapper,
    private val resourcesProvider: MapResourcesProvider,
    private val coroutineScope: CoroutineScope,
    private val mapPricesProvider: MapPricesProvider?,
    private val filterConfigProvider: FilterConfigProvider?,
    private val mapPinImageLoader: MapPinImageLoader,
) : MapLayer {

    /**
     * Defaults to doing nothing. A tap on a station is still reported as handled before a listener
     * is set.
     */
    var stationSelectedListener: (StationPoint) -> Unit = {}

    private val markers = StationMarkerLayers(layer)
    /**
     * Keyed by station id. A holder is built once and kept while its id stays in the list, so a
     * later update to the same id does not rebuild its pin.
     */
    private val holders = HashMap<String, StationHolder>()
    /**
     * Kept so that holders built later start in the mode the current zoom calls for.
     */
    private var compactMode = false

    /** Whether the layer's collection is still on the map. */
    val isActive: Boolean get() = layer.isValid

    init {
        layer.addTapListener(this)
        TankerSdk.stations.stationsFlow
            .onEach { show(it) }
            .launchIn(coroutineScope)
        // The isValid check covers the case where the collection has left the map while the
        // collector still runs.
        filterConfigProvider?.flow
            ?.onEach { if (layer.isValid) layer.isVisible = filterConfigProvider.isVisible(id) }
            ?.launchIn(coroutineScope)
    }

    private fun show(stations: List<StationPoint>) {
        // Stations without an id are skipped. If two stations share an id, associateBy keeps the
        // last one.
        val shown = stations.filter { it.objectLayer == id && it.id != null }.associateBy { it.id!! }
        (holders.keys - shown.keys).forEach { holders.remove(it)?.clear() }
        shown.forEach { (stationId, station) ->
            holders.getOrPut(stationId) {
                StationHolder(
                    station = station,
                    info = mapPricesProvider?.let { PriceMapper.resolve(mapWrapper.context, station, it) },
                    layersHolder = markers,
                    resourceProvider = resourcesProvider,
                    mapPinImageLoader = mapPinImageLoader,
                    coroutineScope = coroutineScope,
                ).apply {
                    // A new holder draws itself and then takes the current mode. For example, a
                    // station that arrives while the map is zoomed out appears at once as a dot.
                    showStation(mapWrapper.context)
                    setCompactMode(compactMode)
                }
            }
        }
    }

    /** Zoomed out, the stations turn to dots and their names are hidden. */
    fun onCameraPositionChanged(cameraPosition: CameraPosition, finished: Boolean) {
        // The layer is compact only when fromZoom maps the zoom to DOT. Every other marker type
        // counts as full.
        val compact = MapResourcesProvider.MarkerType.fromZoom(cameraPosition.zoom) == MapResourcesProvider.MarkerType.DOT
        // Holders are told only when the mode changes, not on every camera frame.
        if (compact != compactMode) {
            compactMode = compact
            holders.values.forEach { it.setCompactMode(compact) }
        }
        // The name markers' visibility is set again on every call, not only when the mode changes.
        if (markers.stationLayer.isValid) markers.stationLayer.isVisible = !compact
    }

    /** Shows the SDK's stations again, building a pin for each station that has none. */
    fun reload() = show(TankerSdk.stations.currentStations())

    /**
     * Empties the holders, so the next show rebuilds every pin. The collectors started in
     * coroutineScope keep running.
     */
    override fun clear() {
        holders.values.forEach { it.clear() }
        holders.clear()
    }

    override fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean {
        // Only map objects whose userData is a StationPoint count. Any other tap returns false,
        // marking it as not handled here.
        val station = mapObject.userData as? StationPoint ?: return false
        stationSelectedListener(station)
        return true
    }
}
