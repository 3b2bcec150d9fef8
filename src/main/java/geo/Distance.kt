package geo

import android.location.Location

/** The distance in metres between two points given by their coordinates. */
fun distanceBetween(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val result = FloatArray(1)
    Location.distanceBetween(lat1, lon1, lat2, lon2, result)
    return result[0].toDouble()
}
