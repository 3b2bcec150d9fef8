// Stand-in for MapKit's geo projections (com.yandex.mapkit.geometry.geo): spherical Web Mercator in
// pixels of a 256-pixel tile world, used also by the stand-in map for its screen/world conversions.
package com.yandex.mapkit.geometry.geo

import com.yandex.mapkit.geometry.Point

data class XYPoint(val x: Double, val y: Double)

interface Projection {
    fun worldToXY(geoPoint: Point, zoom: Int): XYPoint
    fun xyToWorld(xyPoint: XYPoint, zoom: Int): Point
}

object Projections {
    private val wgs84Mercator = object : Projection {
        override fun worldToXY(geoPoint: Point, zoom: Int) = toXY(geoPoint, zoom.toDouble())
        override fun xyToWorld(xyPoint: XYPoint, zoom: Int) = toWorld(xyPoint, zoom.toDouble())
    }

    @JvmStatic fun getWgs84Mercator(): Projection = wgs84Mercator

    /** The world's width in pixels at a (fractional) zoom. */
    @JvmStatic fun worldSize(zoom: Double) = 256.0 * Math.pow(2.0, zoom)

    @JvmStatic fun toXY(point: Point, zoom: Double): XYPoint {
        val size = worldSize(zoom)
        val lat = point.latitude.coerceIn(-85.05112878, 85.05112878)
        val sin = Math.sin(Math.toRadians(lat))
        val x = (point.longitude + 180.0) / 360.0 * size
        val y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size
        return XYPoint(x, y)
    }

    @JvmStatic fun toWorld(xy: XYPoint, zoom: Double): Point {
        val size = worldSize(zoom)
        val lon = xy.x / size * 360.0 - 180.0
        val n = Math.PI - 2.0 * Math.PI * xy.y / size
        val lat = Math.toDegrees(Math.atan(Math.sinh(n)))
        return Point(lat, lon)
    }
}
