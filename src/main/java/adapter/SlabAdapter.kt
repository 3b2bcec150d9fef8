package adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import com.dorvivex.darkside.slab.Slab

/** Which slab shows the items that [accepts]; [create] makes one slab a row. */
class SlabChunk<T>(val create: () -> Slab<*>, val accepts: (T) -> Boolean)

/** A list whose rows are slabs, chosen for each item by the first chunk that accepts it. */
open class SlabAdapter<T>(private val chunks: List<SlabChunk<T>>) : RecyclerView.Adapter<SlabAdapter.SlabHolder>() {

    class SlabHolder(val slab: Slab<Any?>) : RecyclerView.ViewHolder(slab.view)

    var items: List<T> = emptyList()
        private set

    /** Shows [list], then runs [commitCallback]. */
    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<T>, commitCallback: Runnable) {
        items = list
        notifyDataSetChanged()
        commitCallback.run()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = chunks.indexOfFirst { it.accepts(items[position]) }.also {
        check(it >= 0) { "no slab for ${items[position]}" }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) =
        SlabHolder(chunks[viewType].create() as Slab<Any?>).also {
            it.itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }

    override fun onBindViewHolder(holder: SlabHolder, position: Int) = holder.slab.bind(items[position])
}
