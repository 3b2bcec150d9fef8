/*
 * A map view that shows fuel stations. It hosts layers for stations, discounts, cities, the user's
 * location, selected-station markers and routes, and shows or hides them by show mode and by
 * camera zoom, with 9 as the cut-off. Station sets passed to updateStations are grouped by
 * objectLayer, and one station and one discount layer wrapper is kept per group. Camera changes
 * are passed on to every layer. A single-finger drag along the right edge is turned into zoom.
 * onStart and onStop attach and detach the camera, sensor and location listeners, and onStop also
 * saves the camera target. onDetachedFromWindow cancels all coroutines and clears every layer.
 */
package ru.yandex.mobile.gasstations.view.map

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.util.AttributeSet
import android.view.MotionEvent

import animations.AnimationPresets

import com.yandex.mapkit.geometry.Geometry
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraListener
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.CameraUpdateReason
import com.yandex.mapkit.map.Map
import com.yandex.mapkit.map.VisibleRegion
import com.yandex.mapkit.mapview.MapView

import filters.FilterConfigProvider

import extensions.toPoint

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import listeners.ZoomChangeListener

import maplayers.LocationLayer
import maplayers.MapLayer

import mapsetup.LayersProvider
import mapsetup.Router

import pinurls.PinImageUrlDefaults

import prices.MapPricesProvider

import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.data.local.LastLocationPreferenceStorage
import ru.yandex.mobile.gasstations.data.map.MapPinImageUrlManager
import ru.yandex.mobile.gasstations.services.location.RouteProvider
import ru.yandex.mobile.gasstations.services.location.SensorService
import ru.yandex.mobile.gasstations.services.metrica.Metrica
import ru.yandex.mobile.gasstations.view.map.layers.StationRoute
import ru.yandex.mobile.gasstations.view.map.layers.city.CityLayerWrapper
import ru.yandex.mobile.gasstations.view.map.layers.discounts.DiscountsLayerWrapper
import ru.yandex.mobile.gasstations.view.map.layers.station.StationHolder
import ru.yandex.mobile.gasstations.view.map.layers.station.StationLayerWrapper
import ru.yandex.mobile.gasstations.view.map.layers.station.StationMarkerLayers
import ru.yandex.mobile.gasstations.view.map.provider.MapResourcesProvider

import mapobjects.PlacemarksWrapper
import metrics.Dimens


class MapWrapper(
    context: Context,
    attr: AttributeSet?,
) : MapView(context, attr), CameraListener, ZoomChangeListener {

    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling its siblings. Once
     * onDetachedFromWindow cancels this scope, it cannot start new work.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    enum class ShowMode {
        Ordinary,
        Location,
        Route,
        Drive
    }

    /**
     * Lazy, so a pinImageUrlManager assigned after construction is still picked up. The value is
     * read on first use and falls back to the defaults if it is still null then.
     */
    private val mapPinImageLoader: MapPinImageLoader by lazy {
        MapPinImageLoader(
            scope = coroutineScope,
            context = context,
            mapPinImageUrlManager = pinImageUrlManager ?: PinImageUrlDefaults.FALLBACK,
        )
    }
    /**
     * Holds the tracking state of the right-edge zoom gesture between touch events.
     */
    private val zoomGestureState = Router()
    private val sensorService = SensorService(context)
    private val resourcesProvider = MapResourcesProvider(context)
    private val mapInitializer = MapInitializer(this)
    /**
     * Keyed by the stations' objectLayer value, the same as discountLayers.
     */
    internal val stationLayers = mutableMapOf<Int, StationLayerWrapper>()
    internal val discountLayers = mutableMapOf<Int, DiscountsLayerWrapper>()
    internal val layersProvider: LayersProvider
    val camera: MapCamera = MapCamera(this, LastLocationPreferenceStorage(context))
    private val stationRoute: StationRoute
    internal val cityLayer: CityLayerWrapper
    private val locationLayer: LocationLayer
    private val stationMarkerLayer: StationMarkerLayers

    var pinImageUrlManager: MapPinImageUrlManager? = null
    var mapPricesProvider: MapPricesProvider? = null
    /**
     * The setter forwards the new provider to the city layer only. Station and discount layers
     * read this property once, when they are created.
     */
    var filterConfigProvider: FilterConfigProvider? = null
        set(value) {
            field = value
            cityLayer.setFilterConfigProvider(value)
        }
    /**
     * Station layers copy this value when created, so a later reassignment does not reach them.
     * Discount layers call the current property through a lambda.
     */
    var onStationSelected: (StationPoint) -> Unit = {}

    var showMode: ShowMode = ShowMode.Ordinary
        set(value) {
            // Returning early on an unchanged mode keeps an active route from being cleared.
            if (field == value) return
            field = value

            if (value != ShowMode.Route) {
                stationRoute.clearRoutes()
            }

            // Example: in Ordinary mode at zoom 8, the city layer is enabled and stations and
            // discounts are hidden. At zoom 12 this flips. Any other mode hides all three.
            cityLayer.setEnabled(value == ShowMode.Ordinary && zoom < 9)
            layersProvider.driveCollection.isVisible = value == ShowMode.Drive
            layersProvider.discountsCollection.isVisible = value == ShowMode.Ordinary && zoom >= 9
            layersProvider.stationsCollection.isVisible = value == ShowMode.Ordinary && zoom >= 9
        }

    init {
        setWillNotDraw(false)
        // The map must be initialised before mapKit is configured or read below.
        mapInitializer.initialize()

        mapKit.isFastTapEnabled = true
        mapKit.isTiltGesturesEnabled = false
        mapKit.is2DMode = true

        // Must be created before the layers below, since each one takes one of its collections.
        layersProvider = LayersProvider(mapKit)
        stationRoute = StationRoute(layersProvider.routeCollection, this, coroutineScope)
        cityLayer = CityLayerWrapper(
            mapWrapper = this,
            mapObjects = PlacemarksWrapper(layersProvider.cityCollection),
            resourcesProvider = resourcesProvider,
            coroutineScope = coroutineScope,
        )
        locationLayer = LocationLayer(
            context = context,
            collection = layersProvider.locationCollection,
            locationManager = AppCore.locationManager,
        )
        stationMarkerLayer = StationMarkerLayers(layersProvider.stationMarkerCollection)
        // Location stays visible in every show mode.
        layersProvider.locationCollection.isVisible = true
    }

    override fun onZoomChanged(zoom: Float) {
        locationLayer.zoom = zoom
        locationLayer.updateZoom(zoom)
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (zoomEnabled) {
            val gestureState = zoomGestureState
            val width = measuredWidth
            val currentZoom = zoom
            var editedZoom: Float? = null
            try {
                val isGestureEnd = event?.action == MotionEvent.ACTION_UP ||
                    event?.action == MotionEvent.ACTION_CANCEL
                // The edge gesture is dropped once the finger has gone sideways far enough
                val isSwipedAway = gestureState.horizontalDistance > gestureState.verticalDistance &&
                    gestureState.horizontalDistance > 0.5f * Dimens.gestureThreshold
                // Ending or abandoning the gesture resets the state and leaves editedZoom null, so
                // the event still goes to the map unchanged.
                if (isGestureEnd || isSwipedAway) {
                    resetZoomGesture(gestureState)
                } else if (event != null && event.pointerCount == 1 &&
                    (width - event.x <= Router.EDGE_WIDTH || gestureState.isTracking)
                ) {
                    // A single finger along the right edge zooms the map
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        // On ACTION_DOWN only the start is recorded. The event still reaches the
                        // map, because no zoom is computed yet.
                        gestureState.isTracking = true
                        gestureState.startY = event.y
                        gestureState.startX = event.x
                        gestureState.downTime = event.eventTime
                        gestureState.horizontalDistance = 0f
                        gestureState.verticalDistance = 0f
                    } else {
                        val startX = gestureState.startX
                        val startY = gestureState.startY
                        if (startX != null && startY != null &&
                            event.action == MotionEvent.ACTION_MOVE && gestureState.isTracking
                        ) {
                            editedZoom = gestureState.calculateZoom(currentZoom, startX, startY, event)
                        } else {
                            // Any other action, or a missing start point, stops tracking.
                            resetZoomGesture(gestureState)
                        }
                    }
                }
            } catch (e: Throwable) {
                // Errors are reported rather than thrown, and the event then falls through to
                // normal handling.
                Metrica.errorReporter.reportError(e, null)
            }
            if (editedZoom != null) {
                zoom = editedZoom
                // The map receives a cancel instead of the move, so its own pan gesture ends while
                // this code applies the zoom.
                event?.action = MotionEvent.ACTION_CANCEL
                super.dispatchTouchEvent(event)
                return true
            }
        }
        return super.dispatchTouchEvent(event)
    }

    private fun resetZoomGesture(gestureState: Router) {
        gestureState.isTracking = false
        gestureState.startY = null
        gestureState.startX = null
        gestureState.downTime = 0L
        gestureState.horizontalDistance = 0f
        gestureState.verticalDistance = 0f
    }

    fun updateStations(stations: Set<StationPoint>) {
        if (!isMapValid()) return

        // Example: stations with objectLayer values 1, 1 and 3 give the keys {1, 3}. Layers 1 and
        // 3 are then created if absent, and an existing layer 2 is cleared and removed.
        val map = stations.groupBy { it.objectLayer }
        syncLayers(map, stationLayers) { createStationLayer(it) }
        syncLayers(map, discountLayers) { createDiscountLayer(it) }
    }

    fun selectStation(stationId: String?) {
        // A null, blank or unknown id clears the current selection instead.
        val point = stationId
            ?.takeIf(String::isNotBlank)
            ?.let { TankerSdk.stations.pointsById[it] }
        if (point != null) {
            selectedStation?.clear()
            // The previous holder is cleared before being replaced, so only one selected marker is
            // shown.
            selectedStation = StationHolder(
                station = point,
                layersHolder = stationMarkerLayer,
                resourceProvider = resourcesProvider,
                mapPinImageLoader = mapPinImageLoader,
                coroutineScope = coroutineScope,
            ).apply {
                showStation(context)
            }
        } else {
            selectedStation?.clear()
        }
    }

    /**
     * Changing this toggles the map's own zoom gestures and fast tap together. It also gates the
     * edge gesture and the zoom setter.
     */
    private var zoomEnabled: Boolean = true
        set(value) {
            field = value
            map.isZoomGesturesEnabled = value
            map.isFastTapEnabled = value
        }

    private var selectedStation: StationHolder? = null

    /**
     * Returns null when the map window is invalid.
     */
    fun getVisibleRegion(): VisibleRegion? = if (mapWindow.isValid) mapWindow.map?.visibleRegion else null

    fun <T : MapLayer> syncLayers(
        dataMap: kotlin.collections.Map<Int, List<StationPoint>>,
        layers: MutableMap<Int, T>,
        createFun: (Int) -> MapLayer,
    ) {
        // Only the keys of dataMap are used. A layer is created only for a key it lacks, and the
        // factory stores it in layers itself.
        if (dataMap.isNotEmpty()) {
            dataMap.forEach { (name, _) ->
                layers[name]
                    ?: createFun(name)

            }
        } else {
            // With no data at all, every layer is cleared. The key check below then has nothing
            // left to remove.
            layers.values.forEach { it.clear() }
            layers.clear()
        }
        // filter builds a separate list first, so removing entries from the map inside forEach
        // does not touch the key set being iterated.
        layers.keys
            .filter {
                !dataMap.containsKey(it)
            }
            .forEach {
                layers.remove(it)?.clear()
            }
    }

    override fun onCameraPositionChanged(
        map: Map,
        cameraPosition: CameraPosition,
        cameraUpdateSource: CameraUpdateReason,
        finished: Boolean,
    ) {
        if (!isMapValid()) return

        // Only Ordinary mode re-derives visibility from zoom. Other modes keep what the showMode
        // setter chose.
        if (showMode == ShowMode.Ordinary) {
            layersProvider.stationsCollection.isVisible = cameraPosition.zoom >= 9
            layersProvider.discountsCollection.isVisible = cameraPosition.zoom >= 9

            cityLayer.setEnabled(cameraPosition.zoom < 9)
        }

        stationLayers.forEach { (_, layer) -> layer.onCameraPositionChanged(cameraPosition, finished) }
        discountLayers.forEach { (_, layer) -> layer.onCameraPositionChanged(cameraPosition, finished) }
        cityLayer.onCameraPositionChanged(cameraPosition, finished)
    }

    override fun onDetachedFromWindow() {
        // Cancelled first, so layer coroutines stop before their objects are cleared.
        coroutineScope.coroutineContext.cancel()

        stationLayers.values.forEach { it.clear() }
        discountLayers.values.forEach { it.clear() }
        stationLayers.clear()
        discountLayers.clear()
        cityLayer.clear()

        layersProvider.collections.forEach {
            it.clear()
        }
        // Emptying the collection list after clearing each collection drops all references to
        // them.
        layersProvider.collections.clear()

        super.onDetachedFromWindow()
    }

    override fun onStart() {
        super.onStart()
        // onStart and onStop must be called as a pair. Each listener added here is removed in
        // onStop.
        mapKit.addCameraListener(this)
        sensorService.register(locationLayer)
        val sensorManager = sensorService.context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        if (sensorManager != null) {
            // Rotation updates are registered only if the device has a rotation-vector sensor.
            sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let {
                sensorManager.registerListener(sensorService, it, SensorManager.SENSOR_DELAY_NORMAL)
            }
        }
        camera.locationManager.addObserver(camera)
    }

    override fun onStop() {
        mapKit.removeCameraListener(this)
        sensorService.unregister(locationLayer)
        val sensorManager = sensorService.context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        sensorManager?.unregisterListener(sensorService)
        camera.locationManager.remove(camera)

        // Remember where the camera was so the map reopens there
        camera.map.cameraPosition.target.apply {
            // The target is stored as JSON under LOCATION_KEY. apply() writes it asynchronously.
            val editor = camera.lastLocationStorage.preferences.edit()
            editor.putString(
                "LOCATION_KEY",
                JsonConverter.instance.toJson(LastLocationPreferenceStorage.LastLocation(latitude, longitude)),
            )
            editor.apply()
        }

        super.onStop()
    }

    /**
     * Read from mapWindow on each access, not cached.
     */
    private inline val mapKit: Map get() = mapWindow.map

    var zoom: Float
        get() = mapKit.cameraPosition.zoom
        set(value) {
            // Ignored while zoom is disabled or the map window is invalid. Otherwise the camera
            // moves instantly, keeping its target, azimuth and tilt.
            if (zoomEnabled && isMapValid()) {
                mapKit
                    .cameraPosition
                    .let {
                        CameraPosition(
                            it.target,
                            value,
                            it.azimuth,
                            it.tilt,
                        )
                    }
                    .let {
                        mapKit.move(it)
                    }
            }
        }

    fun isMapValid() = mapWindow.isValid

    companion object {

        @JvmStatic
        fun showRoute(mapWrapper: MapWrapper, point: Point) {
            val onComplete: (List<RouteProvider.Route>) -> Unit = {}
            mapWrapper.showMode = ShowMode.Route
            mapWrapper.stationRoute.clearRoutes()
            mapWrapper.stationRoute.showRoute(
                point,
                AppCore.locationManager.currentLocation()?.toPoint(),
                ROUTE_ID,
            ) { box, routes ->
                if (box != null) {
                    // When the route result carries a bounding box, the camera animates to a
                    // position covering it. Nothing happens without a box.
                    mapWrapper.mapKit.cameraPosition(Geometry.fromBoundingBox(box))?.let {
                        mapWrapper.camera.moveWithAnimation(it, AnimationPresets.smooth)
                        onComplete(routes?.takeIf { list -> list.isNotEmpty() } ?: emptyList())
                    }
                }
            }
        }

        /**
         * Each discount layer gets its own child of discountsCollection, so hiding the parent
         * hides every discount layer at once.
         */
        private fun MapWrapper.createDiscountLayer(id: Int) = DiscountsLayerWrapper(
            objectCollection = layersProvider
                .discountsCollection
                .addCollection(),
            context = context,
            map = mapKit,
            resourceProvider = resourcesProvider,
            mapScope = coroutineScope,
            stationTapListener = {
                onStationSelected(it)
            },
            pricesSource = mapPricesProvider,
            filterConfigSource = filterConfigProvider,
            objectLayer = id,
        ).also {
            discountLayers[id] = it
        }

        /**
         * Each station layer is a child of stationsCollection and is registered under its
         * objectLayer id.
         */
        private fun MapWrapper.createStationLayer(id: Int) = StationLayerWrapper(
            id = id,
            layer = layersProvider
                .stationsCollection
                .addCollection(),
            mapWrapper = this,
            resourcesProvider = resourcesProvider,
            coroutineScope = coroutineScope,
            mapPricesProvider = mapPricesProvider,
            filterConfigProvider = filterConfigProvider,
            mapPinImageLoader = mapPinImageLoader,
        ).also {
            it.stationSelectedListener = onStationSelected
            stationLayers[id] = it
        }

        /**
         * Every route shown by showRoute uses this single id.
         */
        private const val ROUTE_ID = 1
    }
}
