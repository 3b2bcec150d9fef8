package diff

import androidx.recyclerview.widget.DiffUtil
import listitems.UpgradeFieldItem
import listitems.UpgradeListItem

/** Rows of the upgrade form are the same row when they show the same field (or are both the widget or a placeholder). */
internal object FormItemDiffCallback : DiffUtil.ItemCallback<UpgradeListItem>() {
    override fun areItemsTheSame(oldItem: UpgradeListItem, newItem: UpgradeListItem) =
        if (oldItem is UpgradeFieldItem && newItem is UpgradeFieldItem) oldItem.entity.field == newItem.entity.field
        else oldItem.javaClass == newItem.javaClass

    override fun areContentsTheSame(oldItem: UpgradeListItem, newItem: UpgradeListItem) = oldItem == newItem
}
