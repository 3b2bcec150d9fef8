package geometry

import ru.elranor.android.sdk.navigator.models.data.Point

/** The map's visible area as the station server takes it: its south-west and north-east corners. */
data class BoundingBox(val southWest: Point, val northEast: Point)
