package stations

import android.content.Context
import format.formatWithCurrency
import pinstyle.StationInfo
import ru.elranor.android.sdk.navigator.models.response.SearchRouteItem

/** The price label of a station found on the route, or null when the search gives it no price. */
@Suppress("UNUSED_PARAMETER")
fun RouteStationModel(context: Context, item: SearchRouteItem): StationInfo? =
    item.price?.let { StationInfo("${item.id}:$it", it.formatWithCurrency(null)) }
