/*
 * Renders one pump column as a tile. The title shows the column's title or else its index, and any
 * pump labels are built as text views in a vertical strip. Bind stores the item for the click
 * listener, sizes the title by its length and rebuilds the pump strip from scratch. It pins the
 * title to the top when pumps exist and centres it when they do not.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import clicks.onClick as setOnClick
import metrics.Dimens
import items.ColumnItem
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import widgets.PumpTextView

class ColumnViewHolder(
    view: View,
    onColumnClick: (ColumnItem) -> Unit,
) : BaseViewHolder<ColumnItem>(view) {

    private var column: ColumnItem? = null

    private val viewCache = LinkedHashMap<Int, View>()

    init {
        view.setOnClick {
            column?.let(onColumnClick)
        }
    }

    override fun bind(model: ColumnItem) {
        column = model

        val length = model.title.orEmpty().length
        // An empty or one-character title gets the large 40sp size and anything longer gets 13sp;
        // for example "5" is 40sp and "12" is 13sp.
        val textSize = if (length > 1) 13f else 40f
        val titleTv = findCachedView<TextView>(R.id.titleTv)
        if (titleTv.textSize != textSize) {
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        }
        // A null or blank title falls back to the item's index; for example, title " " with index
        // 3 shows "3".
        titleTv.text = model.title?.takeIf { it.isNotBlank() } ?: model.index.toString()

        val pumps = model.pumps?.takeIf { it.isNotEmpty() }
        val pumpsView = findCachedView<LinearLayout>(R.id.pumpsView)
        if (pumps != null) {
            // Old labels are removed first, since holders are reused and would otherwise keep a
            // previous column's pumps.
            pumpsView.removeAllViews()
            pumps.forEachIndexed { index, text ->
                PumpTextView(
                    context,
                    attrs = null,
                    defStyleAttr = R.style.TankerTextRegular,
                )
                    .also {
                        it.text = text
                        val lp =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                            )
                        // Every label but the last gets a 2dp bottom gap, converted to pixels with
                        // the density; with three pumps, the first two get it.
                        if (index < pumps.size - 1) {
                            lp.bottomMargin = (2 * Dimens.density).toInt()
                        }
                        it.layoutParams = lp
                        pumpsView.addView(it)
                    }

                // With pumps present, the title is pinned to the top (vertical bias 0) and marked
                // for a new layout pass.
                findCachedView<TextView>(R.id.titleTv)
                    .apply {
                        (layoutParams as ConstraintLayout.LayoutParams).verticalBias = 0f
                        forceLayout()
                    }
            }
        } else {
            // Without pumps, the title returns to the vertical centre, undoing a top bias left by
            // an earlier bind of this reused holder.
            findCachedView<TextView>(R.id.titleTv)
                .apply {
                    (layoutParams as ConstraintLayout.LayoutParams).verticalBias = 0.5f
                    forceLayout()
                }
        }
        // Null or empty pumps hide the strip; its old children stay in place but are not shown.
        pumpsView.setVisible(visible = model.pumps?.isNotEmpty() == true)
    }

    // Looks the view up in the container once and keeps it by id
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = containerView?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    class ColumnFactory(
        inflater: LayoutInflater,
        private val onColumnClick: (ColumnItem) -> Unit,
    ) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup): BaseViewHolder<out ListItem> {
            val view = layoutInflater.inflate(R.layout.tanker_item_station_v2, parent, false)
            return ColumnViewHolder(view, onColumnClick)
        }
    }
}
