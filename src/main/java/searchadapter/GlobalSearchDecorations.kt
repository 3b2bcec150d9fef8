package searchadapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ru.yandex.mobile.gasstations.R
import searchviewholders.HeaderViewHolder
import typeface.TypefaceProvider

/** A thin line above each row that its adapter marks with the item separator tag. */
class DividerDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = context.getColor(R.color.messaging_search_divider) }
    private val height = context.resources.displayMetrics.density

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            if (child.getTag(R.id.item_separator_tag) == true && parent.getChildViewHolder(child) !is HeaderViewHolder) {
                canvas.drawRect(child.left.toFloat(), child.top - height, child.right.toFloat(), child.top.toFloat(), paint)
            }
        }
    }
}

/** Sets each section's header apart: a gap above it (but the first) and its title in the medium typeface. */
class SectionDecoration(context: Context, private val typefaceProvider: TypefaceProvider) : RecyclerView.ItemDecoration() {
    private val gap = (16 * context.resources.displayMetrics.density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val holder = parent.getChildViewHolder(view) as? HeaderViewHolder ?: return
        holder.title.typeface = typefaceProvider.getMedium()
        if (holder.bindingAdapterPosition > 0) outRect.top = gap
    }
}
