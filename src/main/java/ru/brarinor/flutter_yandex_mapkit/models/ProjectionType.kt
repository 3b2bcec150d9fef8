/*
 * Reads the map projection from its JSON name; wgs84Mercator is the only value and becomes
 * MapKit's WGS84 Mercator projection.
 */
package ru.brarinor.flutter_yandex_mapkit.models

import com.yandex.mapkit.geometry.geo.Projection
import com.yandex.mapkit.geometry.geo.Projections
import com.google.gson.annotations.SerializedName

enum class ProjectionType {
    @SerializedName("wgs84Mercator")
    WGS_84_MERCATOR;

    fun toYMKProjection(): Projection {
        return when(this) {
            WGS_84_MERCATOR -> Projections.getWgs84Mercator()
        }
    }
}
