package conversions

import com.yandex.mapkit.geometry.Point
import ru.elranor.android.sdk.navigator.models.data.Point as TankerPoint

/** The map point of a station SDK point. */
fun TankerPoint.toPoint(): Point = Point(lat, lon)
