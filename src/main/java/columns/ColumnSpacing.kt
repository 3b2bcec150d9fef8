package columns

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The room kept between columns where a refueller serves them: a quarter of a column's width. */
class ColumnSpacingHelper(context: Context, columnWidth: Int, itemHeight: Int) {
    val spacing: Int = columnWidth / 4
}

/** Puts [ColumnSpacingHelper.spacing] between neighbouring columns. */
class ColumnSpacingDecoration(private val helper: ColumnSpacingHelper) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = helper.spacing
    }
}

/** Keeps a swipe along the columns inside the list, so the sheet around [host] does not take it. */
class ColumnTouchListener(private val host: View) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_MOVE) {
            host.parent?.requestDisallowInterceptTouchEvent(true)
        }
        return false
    }
}
