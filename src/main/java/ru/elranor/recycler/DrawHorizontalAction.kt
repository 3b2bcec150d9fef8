/*
 * Sets a divider drawable's bounds against the right edge of one RecyclerView child, following its
 * horizontal translation, between fixed top and bottom coordinates.
 */
package ru.elranor.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class DrawHorizontalAction(
    private val parent: RecyclerView,
    private val outer: DividerItemDecoration,
    private val top: Int,
    private val bottom: Int
) : (View) -> Unit {
    override fun invoke(view: View) {
        parent.getDecoratedBoundsWithMargins(view, outer.bounds)
        // Example: decorated right 300 and translationX 12.4 give 312; a 4 px wide drawable then
        // spans 308 to 312.
        val right = outer.bounds.right + Math.round(view.translationX)
        val left = right - outer.decoration.intrinsicWidth
        outer.decoration.setBounds(left, top, right, bottom)
    }
}
