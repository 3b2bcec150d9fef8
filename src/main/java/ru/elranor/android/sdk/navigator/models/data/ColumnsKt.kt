/*
 * Point-in-polygon helper for vertex lists, exposed to Java callers as ColumnsKt.
 */
@file:JvmName("ColumnsKt")

package ru.elranor.android.sdk.navigator.models.data

// Ray casting point-in-polygon test; a location with a zero coordinate counts as outside.
fun List<Point>.containsPolygon(location: Point?): Boolean {
    if (location == null || location.lat == 0.0 || location.lon == 0.0) return false
    var containsPolygon = false
    var i = 0
    var j = size - 1
    while (i < size) {
        // Half-open bounds skip horizontal edges, which keeps the division below nonzero.
        if (this[i].lat <= location.lat && location.lat < this[j].lat
            || this[j].lat <= location.lat && location.lat < this[i].lat
        ) {
            if (location.lon < (this[j].lon - this[i].lon) * (location.lat - this[i].lat)
                / (this[j].lat - this[i].lat) + this[i].lon
            ) {
                // Each edge crossed to the left of the location flips the result; an empty list
                // stays false.
                containsPolygon = !containsPolygon
            }
        }
        j = i++
    }
    return containsPolygon
}
