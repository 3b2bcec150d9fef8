package recycler

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

/**
 * A list of rows of several kinds: each row's type picks its holder factory from [map]. A new list
 * is compared with the shown one (ListItem.areItemsTheSame / areContentsTheSame), so only the rows
 * that changed are redrawn.
 */
open class AddressListAdapter(private val map: Map<Int, ViewHolderFactory>) :
    ListAdapter<ListItem, BaseViewHolder<ListItem>>(Diff) {

    val items: List<ListItem> get() = currentList

    fun setItems(items: List<ListItem>) = submitList(items)

    override fun getItemViewType(position: Int): Int = getItem(position).type

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ListItem> {
        val factory = map[viewType] ?: error("No view holder factory for view type $viewType")
        return factory.createViewHolder(parent) as BaseViewHolder<ListItem>
    }

    override fun onBindViewHolder(holder: BaseViewHolder<ListItem>, position: Int) = holder.bind(getItem(position))

    private object Diff : DiffUtil.ItemCallback<ListItem>() {
        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem.areItemsTheSame(newItem)

        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem) = oldItem.areContentsTheSame(newItem)
    }
}
