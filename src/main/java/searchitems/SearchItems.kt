package searchitems

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.response.SearchRouteItem
import ru.elranor.android.sdk.navigator.view.adapter.viewmodels.StationSearchResultSelectedViewHolderModel

/** A station found along the route. */
internal data class StationSearchResult(val originItem: SearchRouteItem, override val type: Int = 70) : ListItem

/** The picked station, under the name the search list uses. */
internal typealias StationSearchResultSelected = StationSearchResultSelectedViewHolderModel

/** The row shown when the route has no stations. */
internal class NoResultsItem : ListItem {
    override val type = 72
    override fun equals(other: Any?) = other is NoResultsItem
    override fun hashCode() = type
}

/** The row shown when the search failed; it offers a retry. */
internal class ErrorItem : ListItem {
    override val type = 73
    override fun equals(other: Any?) = other is ErrorItem
    override fun hashCode() = type
}
