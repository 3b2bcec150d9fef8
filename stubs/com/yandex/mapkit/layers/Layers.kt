// Stand-in for MapKit's layer types (com.yandex.mapkit.layers, .tiles, .images, .traffic, .indoor,
// .road_events_layer): value types, URL patterns filled from their input, and listener registration
// (a tap on one of the base map's objects that MapKit keeps, geoObjects, reaches the map's tap listeners).
package com.yandex.mapkit.layers

import com.yandex.mapkit.GeoObject

enum class OverzoomMode { DISABLED, ENABLED, WITH_PREFETCH }

enum class TileFormat { PNG, JPG, VECTOR2, VECTOR3, GEO_JSON }

class GeoObjectTapEvent(val geoObject: GeoObject)

interface GeoObjectTapListener {
    fun onObjectTap(event: GeoObjectTapEvent): Boolean
}
