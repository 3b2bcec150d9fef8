/*
 * A RecyclerView decoration that adds a left offset before the items whose adapter position passes
 * a predicate.
 */
package com.yandex.bank.widgets.common.recycler

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts [horizontalSpacing] pixels before each item whose position [isSpacingNeeded] accepts. */
class SpacingItemDecoration(
    private val horizontalSpacing: Int,
    private val isSpacingNeeded: (Int) -> Boolean,
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with NO_POSITION gets no offset. Only the left edge is set, in pixels, whatever
        // the layout direction.
        if (position != RecyclerView.NO_POSITION && isSpacingNeeded(position)) outRect.left = horizontalSpacing
    }
}
