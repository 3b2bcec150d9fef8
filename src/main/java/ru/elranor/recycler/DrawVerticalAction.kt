/*
 * Draws a divider under one RecyclerView child. The divider's bottom edge follows the child's
 * decorated bottom plus its vertical translation, its height is the drawable's intrinsic height,
 * its span is left to right inset by the drawable's padding, and it fades with the child.
 */
package ru.elranor.recycler

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class DrawVerticalAction(
    private val parent: RecyclerView,
    private val outer: DividerItemDecoration,
    private val rectPadding: Rect,
    private val left: Int,
    private val right: Int,
    private val canvas: Canvas,
) : (View) -> Unit {

    override fun invoke(view: View) {
        parent.getDecoratedBoundsWithMargins(view, outer.bounds)
        val bottom = outer.bounds.bottom + Math.round(view.translationY)
        val top = bottom - outer.decoration.intrinsicHeight
        outer.decoration.getPadding(rectPadding)
        outer.decoration.setBounds(
            left + rectPadding.left,
            top + rectPadding.top,
            right - rectPadding.right,
            bottom - rectPadding.bottom
        )
        val alpha = view.alpha
        // Maps the view's 0 to 1 alpha onto 0 to 255; 0.5 gives 127.
        outer.decoration.alpha = (alpha * 0xFF).toInt()
        outer.decoration.draw(canvas)
    }

}
