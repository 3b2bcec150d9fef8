package items

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.Refueller

/** A landing of the refueller's cabinet as a row (RefuellerLandingViewHolder, view type 16). */
data class LandingItem(val landing: Refueller.Landing) : ListItem {
    override val type: Int get() = 16
}
