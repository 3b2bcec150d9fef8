/*
 * Each item gets an offset only on its trailing side, so the gap appears between it and the next
 * item. Items with no adapter position get none, and neither does the last item.
 */
package ru.elranor.recycler

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Leaves [spacing] pixels between neighbouring items, none before the first or after the last. */
class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // With 5 items, last is 4, so positions 0 to 3 get the spacing. An empty or missing
        // adapter makes last -1, so no item is offset.
        if (position == RecyclerView.NO_POSITION || position >= last) {
            outRect.setEmpty()
        } else if ((parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL) {
            outRect.set(0, 0, spacing, 0)
        } else {
            // A layout manager that is not a LinearLayoutManager also falls through to here and
            // gets bottom spacing.
            outRect.set(0, 0, 0, spacing)
        }
    }

    companion object {
        fun create(spacing: Int) = SpacingItemDecoration(spacing)
    }
}
