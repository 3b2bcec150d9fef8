package route

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.data.Point

/**
 * A driving route that the search on route looks along: its id ([origin]), title, points, length
 * in metres and the time it takes as shown.
 */
data class RouteInfo(
    val origin: String,
    val title: String?,
    val points: List<Point>,
    val distance: Double,
    val displayTime: String?
) : Serializable
