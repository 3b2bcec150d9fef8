package camera

import com.yandex.mapkit.ScreenRect
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition

/** A north-up, flat camera over this point at zoom. */
fun Point.toCameraPosition(zoom: Float): CameraPosition = CameraPosition(this, zoom, 0f, 0f)

/** The rect read as insets from the map's edges: top-left gives left and top, bottom-right right and bottom. */
fun ScreenRect.toEdgeInsets(): ScreenRect = ScreenRect(topLeft, bottomRight)
