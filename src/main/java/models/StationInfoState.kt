package models

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.response.StationInfo

/** What the station card shows: the station, its price rows (items) and its review rows (placeholders until they load). */
class StationInfoState(
    val stationInfo: StationInfo,
    items: List<ListItem>,
    placeholders: List<ListItem>,
) {
    val prices: List<ListItem> = items
    val feedbacks: List<ListItem> = placeholders

    /** The same card with these review rows. */
    fun withItems(feedbacks: List<ListItem>) = StationInfoState(stationInfo, prices, feedbacks)
}
