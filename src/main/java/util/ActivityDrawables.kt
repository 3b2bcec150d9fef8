package util

import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition

/** Camera positions for the debug screens. */
object ActivityDrawables {
    /** Looking straight down at [point], north up, at [zoom]. */
    fun createCameraPosition(point: Point, zoom: Float) = CameraPosition(point, zoom, 0f, 0f)
}
