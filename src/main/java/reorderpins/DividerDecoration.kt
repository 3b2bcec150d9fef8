/*
 * Draws a drawable as a separator below every attached RecyclerView row except the last.
 */
package reorderpins

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/** Draws [divider] under each row but the last. */
class DividerDecoration(private val divider: Drawable) : RecyclerView.ItemDecoration() {
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The loop stops one short of childCount, so the last child gets no divider; with zero or
        // one child, nothing is drawn.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            // The divider spans the parent's width inside its horizontal padding, starts at the
            // child's bottom and is as tall as the drawable's intrinsic height.
            divider.setBounds(parent.paddingLeft, child.bottom, parent.width - parent.paddingRight, child.bottom + divider.intrinsicHeight)
            divider.draw(c)
        }
    }
}
