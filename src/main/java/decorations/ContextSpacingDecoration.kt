package decorations

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import metrics.Dimens

/** Keeps a little space above the list's first row and below its last. */
class ContextSpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val spacing = Dimens.dp(8)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == 0) outRect.top = spacing
        if (position == state.itemCount - 1) outRect.bottom = spacing
    }
}
