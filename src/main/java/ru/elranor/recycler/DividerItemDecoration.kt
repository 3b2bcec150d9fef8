package ru.elranor.recycler

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws [divider] after list items: below them in a vertical list, to their right in a
 * horizontal one (nothing without a drawable). [predicate] picks the items (by adapter position) that get one; by default
 * every item but the last. [dividerStartMargin] insets vertical dividers from the left.
 */
class DividerItemDecoration(
    divider: Drawable?,
    private val predicate: Mode? = null,
    private val dividerStartMargin: Int = 0,
) : RecyclerView.ItemDecoration() {

    sealed class Mode {
        /** Between items: every item but the last. */
        object Middle : Mode()

        /** After every item. */
        object AllItems : Mode()

        /** After the items whose adapter position passes [test]. */
        class Predicate(val test: (Int) -> Boolean) : Mode()
    }

    internal val decoration: Drawable = divider ?: ColorDrawable(0)
    internal val bounds = Rect()
    private val rectPadding = Rect()

    private fun hasDivider(parent: RecyclerView, view: View): Boolean {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return false
        val count = parent.adapter?.itemCount ?: 0
        return when (val mode = predicate ?: Mode.Middle) {
            Mode.Middle -> position < count - 1
            Mode.AllItems -> AllViewsFilter(view)
            is Mode.Predicate -> mode.test(position)
        }
    }

    private fun isVertical(parent: RecyclerView) =
        (parent.layoutManager as? LinearLayoutManager)?.orientation != RecyclerView.HORIZONTAL

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!hasDivider(parent, view)) {
            outRect.setEmpty()
        } else if (isVertical(parent)) {
            outRect.set(0, 0, 0, decoration.intrinsicHeight.coerceAtLeast(0))
        } else {
            outRect.set(0, 0, decoration.intrinsicWidth.coerceAtLeast(0), 0)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null) return
        canvas.save()
        val children = (0 until parent.childCount).map { parent.getChildAt(it) }.filter { hasDivider(parent, it) }
        if (isVertical(parent)) {
            val action = DrawVerticalAction(
                parent, this, rectPadding,
                parent.paddingLeft + dividerStartMargin, parent.width - parent.paddingRight, canvas
            )
            children.forEach(action)
        } else {
            val action = DrawHorizontalAction(parent, this, parent.paddingTop, parent.height - parent.paddingBottom)
            children.forEach {
                action(it)
                decoration.draw(canvas)
            }
        }
        canvas.restore()
    }
}
