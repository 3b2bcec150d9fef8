// Stand-in for MapKit's map value types and listener interfaces (com.yandex.mapkit.map), as plain
// values; the stand-in Map (Map.java) calls the listeners.
package com.yandex.mapkit.map

import android.graphics.PointF
import com.yandex.mapkit.geometry.Point

data class CameraPosition @JvmOverloads constructor(
    val target: Point = Point(),
    val zoom: Float = 0f,
    val azimuth: Float = 0f,
    val tilt: Float = 0f,
)

enum class CameraUpdateReason { GESTURES, APPLICATION }

enum class MapType { NONE, MAP, SATELLITE, HYBRID, VECTOR_MAP }

enum class RotationType { NO_ROTATION, ROTATE }

data class Rect(val min: PointF, val max: PointF)

data class VisibleRegion(val topLeft: Point, val topRight: Point, val bottomLeft: Point, val bottomRight: Point)

data class GeoObjectSelectionMetadata(val objectId: String, val dataSourceName: String, val layerId: String, val groupId: Long?)

interface CameraListener {
    fun onCameraPositionChanged(map: Map, cameraPosition: CameraPosition, cameraUpdateReason: CameraUpdateReason, finished: Boolean)
}

interface InputListener {
    fun onMapTap(map: Map, point: Point)
    fun onMapLongTap(map: Map, point: Point)
}

interface MapObjectTapListener {
    fun onMapObjectTap(mapObject: MapObject, point: Point): Boolean
}

fun interface Callback {
    fun onTaskFinished()
}

fun interface ClusterListener {
    fun onClusterAdded(cluster: Cluster)
}

/**
 * This stub's cluster carries only its placemarks and their count, unlike MapKit's Cluster, which
 * also has an appearance placemark for styling the cluster icon and its own tap listeners.
 */
class Cluster(val placemarks: List<PlacemarkMapObject>) {
    val size get() = placemarks.size
}

interface SizeChangedListener {
    fun onMapWindowSizeChanged(mapWindow: MapWindow, newWidth: Int, newHeight: Int)
}
