package ru.brarinor.flutter_yandex_mapkit.methods

import com.yandex.mapkit.geometry.Point

object MapPointParser {
    /** A point as the map plugin's channels carry it: {"lat": …, "lon": …}. */
    fun parsePoint(map: Map<String, Any>) = Point((map["lat"] as Number).toDouble(), (map["lon"] as Number).toDouble())
}
