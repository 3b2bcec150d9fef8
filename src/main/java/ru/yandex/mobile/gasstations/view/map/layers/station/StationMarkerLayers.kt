package ru.yandex.mobile.gasstations.view.map.layers.station

import com.yandex.mapkit.map.MapObjectCollection

/**
 * The three collections a station's pins go in, made under [parent]: small pins, big pins above
 * them, and name markers on top.
 */
class StationMarkerLayers(parent: MapObjectCollection) {
    val smallLayer: MapObjectCollection = parent.addCollection()
    val bigLayer: MapObjectCollection = parent.addCollection()
    val stationLayer: MapObjectCollection = parent.addCollection()
}
