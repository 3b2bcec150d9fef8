package items

import recycler.ListItem

/** The row that opens the tips recipient screen (AddRefuellerViewHolder). */
class AddRefuellerItem : ListItem {
    override val type: Int get() = 34

    override fun areItemsTheSame(otherViewHolderModel: ListItem) = otherViewHolderModel is AddRefuellerItem

    override fun areContentsTheSame(otherViewHolderModel: ListItem) = otherViewHolderModel is AddRefuellerItem
}

/** The chosen tips recipient (SelectedRefuellerViewHolder); a fixed one cannot be removed. */
data class SelectedRefuellerItem(
    val title: String?,
    val subtitle: String?,
    val avatarUrl: String?,
    val isFixed: Boolean,
) : ListItem {
    override val type: Int get() = 59
}
