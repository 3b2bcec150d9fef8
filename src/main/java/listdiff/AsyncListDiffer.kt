/*
 * Keeps the list an adapter shows and, on submit, diffs it against the new one on the calling
 * thread before telling the adapter.
 */
package listdiff

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/** The list an adapter shows: a new list replaces it, and the adapter hears only what changed. */
class AsyncListDiffer<T : Any>(private val callback: DiffUtil.ItemCallback<T>) {
    var list: List<T> = emptyList()
        private set

    fun size() = list.size

    fun submit(newList: List<T>, adapter: RecyclerView.Adapter<*>) {
        val old = list
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = newList.size
            override fun areItemsTheSame(o: Int, n: Int) = callback.areItemsTheSame(old[o], newList[n])
            override fun areContentsTheSame(o: Int, n: Int) = callback.areContentsTheSame(old[o], newList[n])
        })
        // Replaced before dispatch, so an adapter that reads size() or list during the
        // notifications sees the new items; for old [A,B] and new [B,C], with the callback
        // matching B to B, it hears one removal and one insertion.
        list = newList
        diff.dispatchUpdatesTo(adapter)
    }
}
