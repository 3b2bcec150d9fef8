package recycler

import androidx.recyclerview.widget.RecyclerView

/** Drawing orders for rows whose children overlap. */
internal object ChildDrawingOrderCallbacks {
    /** Earlier children are drawn last, so each one lies over the next. */
    val OVERLAPPING = RecyclerView.ChildDrawingOrderCallback { childCount, i -> childCount - 1 - i }
}
