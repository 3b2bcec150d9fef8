/*
 * Serializable latitude/longitude pair with helpers for distance in meters, truncated comparison,
 * an empty check and longitude-first text output.
 */
package ru.elranor.android.sdk.navigator.models.data

import android.location.Location
import java.io.Serializable
import java.util.Locale
import kotlin.math.pow

data class Point(val lat: Double = 0.0, val lon: Double = 0.0) : Serializable {
    fun distance(point: Point): Double {
        val result = FloatArray(1)
        // Location.distanceBetween writes the distance in meters into result[0], which is then
        // widened to Double.
        Location.distanceBetween(lat, lon, point.lat, point.lon, result)
        return result.first().toDouble()
    }

    // Compares coordinates truncated to the given number of decimal places
    fun equals(point: Point?, round: Int): Boolean {
        if (point == null) return false
        val factor = 10.0.pow(round.toDouble())
        // toInt truncates toward zero, so with round 2 the latitudes 55.759 and 55.751 both give
        // 5575 and count as equal.
        return (lat * factor).toInt() == (point.lat * factor).toInt() && (lon * factor).toInt() == (point.lon * factor).toInt()
    }

    /**
     * The default (0.0, 0.0) counts as empty, so a real point at exactly those coordinates is also
     * reported as empty.
     */
    fun isEmpty() = lat == 0.0 && lon == 0.0

    fun toStringLonLat(): String {
        // English locale keeps a dot as the decimal separator, e.g. lon 37.6173, lat 55.7558 gives
        // "37.617300,55.755800".
        return "%.6f,%.6f".format(Locale.ENGLISH, lon, lat)
    }
}
