package listitems

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.Refueller

/** A refueller of the station in the tips recipient list (TipsRecipientViewHolder). */
data class TipsRecipientItem(val contact: Refueller.Contact) : ListItem {
    override val type: Int get() = 33
}
