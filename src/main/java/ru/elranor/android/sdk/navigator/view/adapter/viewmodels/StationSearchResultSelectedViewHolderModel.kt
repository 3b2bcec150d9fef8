package ru.elranor.android.sdk.navigator.view.adapter.viewmodels

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.response.SearchRouteItem

/** The picked station of the search on route, with its distance off the route and its place in the list. */
internal data class StationSearchResultSelectedViewHolderModel(
    val originItem: SearchRouteItem,
    val distance: Double? = originItem.distance,
    val order: Int = 0,
    override val type: Int = 71,
) : ListItem {
    override fun areItemsTheSame(otherViewHolderModel: ListItem) =
        (otherViewHolderModel as? StationSearchResultSelectedViewHolderModel)?.originItem?.id == originItem.id
}
