/*
 * Holds an adapter's current rows; each update diffs the old rows against a copy of the new ones,
 * so the adapter gets per-row change events.
 */
package lists

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/** The rows an adapter shows; each update tells the adapter what changed, as [diff] compares rows. */
class ListWrapper<T : Any>(private val diff: DiffUtil.ItemCallback<T>) {
    var list: List<T> = emptyList()
        private set

    val items: List<T> get() = list

    fun size() = list.size

    fun update(newList: List<T>, adapter: RecyclerView.Adapter<*>) {
        val old = list
        val new = newList.toList()
        // The list is swapped before the diff is dispatched, so adapter callbacks run during
        // dispatch already read the new rows through size() and items.
        list = new
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = new.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = diff.areItemsTheSame(old[oldPosition], new[newPosition])
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = diff.areContentsTheSame(old[oldPosition], new[newPosition])
        }).dispatchUpdatesTo(adapter)
    }
}
