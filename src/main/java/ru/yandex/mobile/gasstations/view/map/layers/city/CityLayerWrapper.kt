/*
 * Shows one placemark per city from a shared cities collection on a map layer, marking cities
 * hidden by the current filter config with a different icon. Collection updates, finished camera
 * moves, filter changes and enabling the layer all lead to refresh. Refresh cancels the previous
 * refresh job and starts a new one on a single-thread dispatcher shared by all instances. That job
 * creates a CityMark for each new city, adds missing placemarks in chunks of 100 and then drops
 * marks for cities no longer present, with citiesMap as the state shared between these steps.
 */
package ru.yandex.mobile.gasstations.view.map.layers.city

import animations.AnimationPresets
import camera.toCameraPosition
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.MapObject
import com.yandex.mapkit.map.PlacemarkMapObject
import extensions.removeFromMap
import filters.FilterConfigProvider
import maplayers.MapLayer
import mapobjects.PlacemarksWrapper
import marks.CityMark
import points.MapPointsCollection
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.models.data.CityPoint
import ru.yandex.mobile.gasstations.view.map.MapWrapper
import ru.yandex.mobile.gasstations.view.map.provider.MapResourcesProvider
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Обертка для отображения меток с информацией о городской области
 */
class CityLayerWrapper(
    private val mapWrapper: MapWrapper,
    private val mapObjects: PlacemarksWrapper,
    private val resourcesProvider: MapResourcesProvider,
    private val coroutineScope: CoroutineScope,
) : MapLayer {

    /**
     * The cast throws ClassCastException if the SDK component is not an SdkComponent.
     */
    internal val citiesCollection: MapPointsCollection<CityPoint> =
        (TankerSdk.sdkComponent as SdkComponent).citiesCollectionProvider.get()
    private val dispatcher =
        sharedDispatcher
    /**
     * Written by the refresh job on the shared dispatcher and cleared by clear() outside it, hence
     * a concurrent map.
     */
    private val citiesMap = ConcurrentHashMap<CityPoint, CityMark>()
    /**
     * Holds at most one pending or running refresh; each new refresh or camera change cancels the
     * previous one.
     */
    private var refreshJob: Job? = null
    private var filterConfigProvider: FilterConfigProvider? = null

    private var enabled = false
    val isEnabled: Boolean get() = enabled
    var onCityTapped: (Point) -> Unit = {}

    init {
        mapObjects.addTapListener(this)
        // The layer stays hidden until setEnabled(true).
        mapObjects.isVisible = false
        // Emissions while disabled are dropped; setEnabled(true) later reads
        // citiesCollection.value instead.
        citiesCollection.flow
            .onEach { set ->
                if (enabled) {
                    refresh(set)
                }
            }
            .launchIn(coroutineScope)
    }

    /**
     * Example: citiesMap holds A, B, C and cities is {A}; B and C leave the map, and their
     * placemarks are removed from the map and set to null.
     */
    private suspend fun removePlacemark(cities: Set<CityPoint>) {
        citiesMap
            .keys
            .filterNot { cities.contains(it) }
            .map { citiesMap.remove(it) }
            .chunked(100)
            .forEach {
                withContext(coroutineScope.coroutineContext) {
                    it.forEach { cityMark ->
                        cityMark?.placemark?.removeFromMap()
                        cityMark?.placemark = null
                    }
                }
            }
    }

    /**
     * Добавляет на карту метки городов, у которых их ещё нет
     */
    private suspend fun updatePlacemark() {
        citiesMap.values.chunked(100).forEach {
            // Removing the Job key keeps this block a child of the calling refresh job, so
            // cancelling the refresh also stops the chunk.
            withContext(coroutineScope.coroutineContext.minusKey(Job)) {
                var needUpdate = false
                it.forEach { cityMark ->
                    val context = mapWrapper.context
                    // Skipping marks with a valid placemark means repeated refreshes do not
                    // duplicate placemarks. Marks whose collection is no longer valid are skipped
                    // too.
                    if (cityMark.placemark?.isValid != true && cityMark.mapObjects.isValid) {
                        cityMark.placemark = cityMark.mapObjects.addPlacemark(
                            Point(
                                cityMark.point.location.lat,
                                cityMark.point.location.lon
                            ),
                            if (cityMark.visible) cityMark.resourcesProvider.getFuelStationSmallPin() else cityMark.resourcesProvider.getPinPair(
                                null
                            ).second,
                            cityMark.resourcesProvider.touchStyleSmall
                        )
                        needUpdate = true
                    }
                }
                // Changes are applied once per chunk, and only if something was added.
                if (needUpdate) this@CityLayerWrapper.mapObjects.applyChanges()
            }
        }
    }

    /**
     * Обновляет метки после изменения положения камеры
     */
    fun onCameraPositionChanged(
        cameraPosition: CameraPosition,
        finished: Boolean
    ) {
        // Each camera change cancels a pending refresh, but only a finished move schedules a new
        // one after 100 ms, so a burst of moves gives one refresh.
        refreshJob?.cancel()
        if (enabled && finished) {
            refreshJob = coroutineScope.launch {
                delay(100)
                if (enabled) {
                    refresh(citiesCollection.value)
                }
            }
        }
    }

    /**
     * Emptying citiesMap makes the next refresh rebuild every mark and recompute its visibility.
     */
    override fun clear() {
        refreshJob?.cancel()
        citiesMap.clear()
        if (mapObjects.isValid) {
            mapObjects.clear()
        }
    }

    /**
     * Обновляет слой городов на карте
     *
     * Добавляет метки для новых городов и удаляет метки городов, которых нет в [cities]
     */
    internal fun refresh(cities: Set<CityPoint>) {
        // An empty set returns early and leaves the current placemarks on the map.
        if (cities.isEmpty() || !enabled) return

        refreshJob?.cancel()
        refreshJob = coroutineScope.launch(dispatcher) {
            // Cities already in citiesMap keep their mark and visible flag until clear().
            cities
                .filterNot { citiesMap.containsKey(it) }
                .forEach { cityPoint ->
                    val isVisible = filterConfigProvider?.flow?.value?.let { filters ->
                        val tags = cityPoint.tags.toSet()

                        val carConfig = filters.carFilterConfig
                        if (carConfig != null) {
                            return@let tags.intersect(carConfig.filters.values.flatten().toSet() + carConfig.tags).isNotEmpty()
                        }

                        // Without a car config, a non-empty filter id must be among the city's
                        // tags.
                        if (filters.id.isNotEmpty() && !tags.contains(filters.id)) {
                            return@let false
                        }

                        true
                    } ?: true

                    citiesMap[cityPoint] =
                        CityMark(
                            point = cityPoint,
                            mapObjects = mapObjects,
                            resourcesProvider = resourcesProvider,
                            visible = isVisible
                        )
                }

            // New placemarks are added before stale ones are removed.
            updatePlacemark()
            removePlacemark(cities)
        }
    }

    fun setFilterConfigProvider(provider: FilterConfigProvider?) {
        filterConfigProvider = provider
        // Every filter emission wipes all marks and refreshes while enabled, so visibility is
        // recomputed for every city.
        provider?.flow?.onEach {
            clear()
            if (enabled) refresh(citiesCollection.value)
        }?.launchIn(coroutineScope)
    }

    /**
     * Unchanged state is a no-op. If the map objects are invalid, only the flag changes.
     */
    fun setEnabled(isEnabled: Boolean){
        if(enabled != isEnabled){
            enabled = isEnabled
            refreshJob?.cancel()
            if(mapObjects.isValid) {
                if(mapObjects.isVisible != isEnabled){
                    mapObjects.isVisible = isEnabled
                }
                if(isEnabled){
                    refresh(citiesCollection.value)
                }else{
                    mapObjects.clear()
                }
            }
        }
    }

    /**
     * A placemark tap moves the camera to it at zoom 10. The callback gets the tapped point for
     * any object, and returning true consumes the tap.
     */
    override fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean {
        (mapObject as? PlacemarkMapObject)?.let {
            mapWrapper.camera.moveWithAnimation(
                it.geometry.toCameraPosition(10f),
                AnimationPresets.smooth
            )
        }
        onCityTapped.invoke(point)
        return true
    }

    companion object {
        val moscowCenter = Point(55.753215, 37.622504)

        // One single-thread dispatcher shared by all instances.
        private val sharedDispatcher =
            Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    }
}
