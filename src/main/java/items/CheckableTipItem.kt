package items

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.Tips

/** A tips sum to choose, checked when it is the one chosen. */
data class CheckableTipItem(val tips: Tips, val isChecked: Boolean = false) : ListItem {
    override val type: Int get() = 32
}
