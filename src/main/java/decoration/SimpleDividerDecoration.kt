/*
 * Paints one divider along the bottom edge of each attached row except the last, spanning the
 * list's width between its left and right padding.
 */
package decoration

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView

/** Draws [divider] under each row of the list but the last. */
class SimpleDividerDecoration(private val divider: Drawable) : RecyclerView.ItemDecoration() {
    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The loop runs over attached children only and stops before the last one. With three
        // children, dividers go under the first two; with zero or one child, nothing is drawn.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            divider.setBounds(parent.paddingLeft, child.bottom, parent.width - parent.paddingRight, child.bottom + divider.intrinsicHeight.coerceAtLeast(1))
            divider.draw(canvas)
        }
    }
}
