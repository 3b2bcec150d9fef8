package extensions

import android.location.Location
import com.yandex.mapkit.geometry.Point

/** The map point of this location. */
fun Location.toPoint(): Point = Point(latitude, longitude)
