// Stand-in for MapKit's GeoObject (com.yandex.mapkit): a named object with geometries and a container
// of typed metadata items.
package com.yandex.mapkit

import com.yandex.mapkit.geometry.BoundingBox
import com.yandex.mapkit.geometry.Geometry

class GeoObject(
    val name: String?,
    val descriptionText: String?,
    val geometry: List<Geometry>,
    val boundingBox: BoundingBox?,
    metadata: List<Any> = emptyList(),
) {
    val metadataContainer = MetadataContainer(metadata)

    class MetadataContainer(private val items: List<Any>) {
        fun <T> getItem(type: Class<T>): T? = items.firstOrNull(type::isInstance)?.let(type::cast)
    }
}

data class KeyValuePair(val key: String, val value: String)
