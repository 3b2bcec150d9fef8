package diff

import androidx.recyclerview.widget.DiffUtil
import listitem.Banner

/** Rows are the same row when equal. */
object FeedDiffCallback : DiffUtil.ItemCallback<Banner>() {
    override fun areItemsTheSame(oldItem: Banner, newItem: Banner) = oldItem == newItem

    override fun areContentsTheSame(oldItem: Banner, newItem: Banner) = oldItem == newItem
}
