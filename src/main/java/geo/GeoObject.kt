package geo

import ru.elranor.android.sdk.navigator.models.data.Point

/** Something with an id at a point on the map (a station, a city). */
interface GeoObject {
    fun getObjectId(): String
    fun getPoint(): Point
}
