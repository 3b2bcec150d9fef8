package items

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.StationPoint

/** A station of a cluster with its distance from the user in metres (null when unknown). */
data class StationSuggestItem(val station: StationPoint, val distance: Double?) : ListItem {
    override val type: Int get() = 56
}

/** The same row under the name the cluster's view model uses. */
typealias StationDistanceItem = StationSuggestItem
