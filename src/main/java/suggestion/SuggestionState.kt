package suggestion

import route.RouteInfo
import ru.elranor.android.sdk.navigator.models.response.SearchOffer

/** The search on route's chosen fuel offer and the route it is searched along. */
data class SuggestionState(val offer: SearchOffer, val route: RouteInfo)
