// Stand-in for MapKit's geometry types (com.yandex.mapkit.geometry): plain value classes with the
// members that the app and the Flutter map plugin call. Bounds are computed from the given points.
package com.yandex.mapkit.geometry

import java.io.Serializable

data class Point @JvmOverloads constructor(val latitude: Double = 0.0, val longitude: Double = 0.0) : Serializable

data class BoundingBox(val southWest: Point, val northEast: Point) : Serializable

data class Polyline(val points: List<Point>) : Serializable

data class Circle(val center: Point, val radius: Float) : Serializable

data class PolylinePosition(val segmentIndex: Int, val segmentPosition: Double) : Serializable

/** One of a point, a polyline, a circle or a bounding box. */
class Geometry private constructor(
    val point: Point? = null,
    val polyline: Polyline? = null,
    val circle: Circle? = null,
    val boundingBox: BoundingBox? = null,
) : Serializable {
    /**
     * Only these four kinds can be built in this stub; MapKit's Geometry also has polygon and
     * multipolygon factories.
     */
    companion object {
        @JvmStatic fun fromPoint(point: Point) = Geometry(point = point)
        @JvmStatic fun fromPolyline(polyline: Polyline) = Geometry(polyline = polyline)
        @JvmStatic fun fromCircle(circle: Circle) = Geometry(circle = circle)
        @JvmStatic fun fromBoundingBox(box: BoundingBox) = Geometry(boundingBox = box)
    }
}

object BoundingBoxHelper {
    @JvmStatic fun getBounds(point: Point) = BoundingBox(point, point)

    @JvmStatic fun getBounds(box: BoundingBox) = getBounds(listOf(box.southWest, box.northEast))

    @JvmStatic fun getBounds(polyline: Polyline) = getBounds(polyline.points)

    @JvmStatic fun getBounds(circle: Circle): BoundingBox {
        val dLat = circle.radius / 111_320.0
        val dLon = dLat / Math.cos(Math.toRadians(circle.center.latitude)).coerceAtLeast(1e-6)
        val c = circle.center
        return BoundingBox(Point(c.latitude - dLat, c.longitude - dLon), Point(c.latitude + dLat, c.longitude + dLon))
    }

    @JvmStatic fun getBounds(geometry: Geometry): BoundingBox? =
        geometry.point?.let(::getBounds) ?: geometry.polyline?.let(::getBounds)
            ?: geometry.circle?.let(::getBounds) ?: geometry.boundingBox

    private fun getBounds(points: List<Point>) = BoundingBox(
        Point(points.minOf { it.latitude }, points.minOf { it.longitude }),
        Point(points.maxOf { it.latitude }, points.maxOf { it.longitude }),
    )
}
