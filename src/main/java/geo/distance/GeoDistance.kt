package geo.distance

import ru.elranor.android.sdk.navigator.models.data.Point

object GeoDistance {
    /** Whether two points lie within radius metres; false when either point or the radius is missing. */
    fun isInRadius(from: Point?, to: Point?, radius: Double?): Boolean =
        from != null && to != null && radius != null && from.distance(to) <= radius
}
