/*
 * Turns the tile format given as a JSON string into MapKit's TileFormat, with one constant for
 * each format.
 */
package ru.brarinor.flutter_yandex_mapkit.models

import com.yandex.mapkit.layers.TileFormat as YMKTileFormat
import com.google.gson.annotations.SerializedName

enum class TileFormat {
    @SerializedName("png")
    PNG,
    @SerializedName("jpg")
    JPG,
    @SerializedName("vector2")
    VECTOR2,
    @SerializedName("vector3")
    VECTOR3,
    @SerializedName("geoJson")
    GEO_JSON;

    /**
     * The mapping goes by name: JSON "geoJson" is read as GEO_JSON and returned as
     * YMKTileFormat.GEO_JSON.
     */
    fun toYMKTileFormat(): YMKTileFormat {
        return when (this) {
            PNG -> YMKTileFormat.PNG
            JPG -> YMKTileFormat.JPG
            VECTOR2 -> YMKTileFormat.VECTOR2
            VECTOR3 -> YMKTileFormat.VECTOR3
            GEO_JSON -> YMKTileFormat.GEO_JSON
        }
    }
}
