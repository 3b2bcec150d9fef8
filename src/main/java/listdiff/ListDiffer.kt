package listdiff

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/** Tells an adapter how a list it shows changed from the one submitted before, item by item as [callback] compares them. */
class ListDiffer<T : Any>(private val callback: DiffUtil.ItemCallback<T>) {
    private var current: List<T> = emptyList()

    fun submitList(list: List<T>, adapter: RecyclerView.Adapter<*>) {
        val old = current
        current = list
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size

            override fun getNewListSize() = list.size

            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = callback.areItemsTheSame(old[oldPosition], list[newPosition])

            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = callback.areContentsTheSame(old[oldPosition], list[newPosition])
        }).dispatchUpdatesTo(adapter)
    }
}
