package geo.util

import geo.distance.GeoDistance
import ru.elranor.android.sdk.navigator.models.data.Point

fun Point?.isInRadius(other: Point?, radius: Double?): Boolean = GeoDistance.isInRadius(this, other, radius)

/** Whether the point lies inside the polygon (ray casting over its edges, in degrees). */
fun containsPolygon(polygon: List<Point>, point: Point): Boolean {
    var inside = false
    var j = polygon.lastIndex
    for (i in polygon.indices) {
        val a = polygon[i]
        val b = polygon[j]
        if ((a.lat > point.lat) != (b.lat > point.lat) &&
            point.lon < (b.lon - a.lon) * (point.lat - a.lat) / (b.lat - a.lat) + a.lon
        ) inside = !inside
        j = i
    }
    return inside
}
