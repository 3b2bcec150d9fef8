package listitems

import recycler.ListItem
import ru.elranor.android.sdk.navigator.models.data.Refueller

/** A refueller of the station offered as the tips recipient (TipsRecipientSuggestViewHolder). */
data class TipsRecipientSuggestItem(val contact: Refueller.Contact) : ListItem {
    override val type: Int get() = 36
}
