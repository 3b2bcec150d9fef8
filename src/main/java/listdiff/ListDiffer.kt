package listdiff

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/** Tells an adapter how a list it shows changed from the one submitted before, item by item as the callback compares them. */
class ListDiffer<T : Any>(callback: DiffUtil.ItemCallback<T>) {
    private val differ = AsyncListDiffer(callback)

    fun submitList(list: List<T>, adapter: RecyclerView.Adapter<*>) = differ.submit(list, adapter)
}
