package ru.brarinor.flutter_yandex_mapkit.helper

import com.yandex.mapkit.GeoObject
import com.yandex.mapkit.road_events_layer.RoadEvent

object RoadEventHelper {
    /** The road event that a geo object stands for, if it is one. */
    fun getRoadEventMetadata(geoObject: GeoObject): RoadEvent? = geoObject.metadataContainer.getItem(RoadEvent::class.java)
}
