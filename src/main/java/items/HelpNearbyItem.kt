package items

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.HelpNearby

/** The charity ("help nearby") row of the side menu. */
data class HelpNearbyItem(val help: HelpNearby) : ListItem {
    override val type: Int get() = 58
}
