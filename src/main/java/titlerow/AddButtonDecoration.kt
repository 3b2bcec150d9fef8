package titlerow

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import metrics.Dimens.dp
import typeface.TypefaceProvider

/**
 * Draws a title button (its text [titleRes] in [textColor]) in a strip above the first row that [filter] picks,
 * while [isButtonVisible]; the strip's bounds go to [buttonBounds], where a tap reaches the button.
 */
class AddButtonDecoration(
    context: Context,
    textColor: Int,
    titleRes: Int,
    typefaceProvider: TypefaceProvider,
    private val buttonBounds: Rect,
    private val filter: (RecyclerView.ViewHolder) -> Boolean,
) : RecyclerView.ItemDecoration() {

    var isButtonVisible = false

    private val title = context.getString(titleRes)
    private val height = dp(48)
    private val padding = dp(16)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textSize = dp(15).toFloat()
        typeface = typefaceProvider.getMedium()
    }

    private fun picks(view: View, parent: RecyclerView) = isButtonVisible && filter(parent.getChildViewHolder(view))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (picks(view, parent)) outRect.top = height
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        buttonBounds.setEmpty()
        val row = (0 until parent.childCount).map(parent::getChildAt).firstOrNull { picks(it, parent) } ?: return
        buttonBounds.set(parent.paddingLeft, row.top - height, parent.width - parent.paddingRight, row.top)
        canvas.drawText(title, (buttonBounds.left + padding).toFloat(), buttonBounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint)
    }
}
