/*
 * Lets ItemTouchHelper drag dashboard cells in all four directions, with swiping turned off. Each
 * step moves the row in the adapter and reports the positions, and the item decorations are
 * redrawn once the drag ends.
 */
package drag

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A long press drags a dashboard cell over the others; each step moves it in [adapter] and tells
 * [onMove] the positions (from, to).
 */
class CellDragCallback(
    private val recycler: RecyclerView,
    private val onMove: (Int, Int) -> Unit,
    private val adapter: RecyclerView.Adapter<*>,
    private val decoration: CellDecoration,
) : ItemTouchHelper.SimpleCallback(
    ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0
) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        // A holder that is being removed or not yet bound has NO_POSITION; refusing the move
        // leaves the cell where it is.
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
        // This only moves the views; the adapter's data is not reordered here.
        adapter.notifyItemMoved(from, to)
        onMove(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Recomputes every cell's offsets after the drop.
        recycler.invalidateItemDecorations()
    }
}
