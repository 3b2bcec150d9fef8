package ru.yandex.mobile.gasstations.view.map

import com.yandex.mapkit.MapKitFactory
import com.yandex.mapkit.mapview.MapView
import resources.ColorResolver

/** Readies a map view: MapKit started for its context, and the map's theme following the app's. */
class MapInitializer(private val mapView: MapView) {
    fun initialize() {
        MapKitFactory.initialize(mapView.context)
        mapView.mapWindow.map.isNightModeEnabled = ColorResolver.isNightMode(mapView.context)
    }
}
