// Stand-in for MapKit's advert layer (com.yandex.mapkit.search.advert_layer): listener registration
// only, as the stand-in shows no adverts.
package com.yandex.mapkit.search.advert_layer

import com.yandex.mapkit.GeoObject

interface AdvertLayerListener {
    fun onAdvertPinShown(geoObject: GeoObject)
    fun onAdvertPinHidden(geoObject: GeoObject)
    fun onAdvertPinTapped(geoObject: GeoObject)
}

class AdvertLayer internal constructor() {
    private val listeners = mutableSetOf<AdvertLayerListener>()

    fun addListener(listener: AdvertLayerListener) { listeners.add(listener) }

    fun removeListener(listener: AdvertLayerListener) { listeners.remove(listener) }
}
