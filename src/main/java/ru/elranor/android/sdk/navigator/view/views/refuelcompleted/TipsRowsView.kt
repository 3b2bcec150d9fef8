/*
 * Builds a vertical list of tip rows from TipsResponse items, with each row a ListItemComponent
 * and thin inset dividers between rows. setModels rebuilds every child on each call and stores
 * each item in its row's tag. A tap reads the item back from the tag and passes it to onItemClick.
 */
package ru.elranor.android.sdk.navigator.view.views.refuelcompleted

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import clicks.onClick
import common.color
import metrics.Dimens
import ru.elranor.android.sdk.navigator.models.response.TipsResponse
import ru.elranor.android.sdk.navigator.view.views.plus.PlusBadgeView
import ru.elranor.ui.ListItemComponent
import ru.yandex.mobile.gasstations.R

internal class TipsRowsView(
    context: Context,
    attributeSet: AttributeSet?,
) : LinearLayout(context, attributeSet) {

    /**
     * Receives the item stored in the tapped row's tag; the default is a no-op, so rows do nothing
     * until a caller assigns this.
     */
    var onItemClick: (TipsResponse.Item) -> Unit = {}

    init {
        orientation = VERTICAL
    }

    /**
     * Height is 1dp and side margins are 16dp, converted with Dimens.density and truncated; e.g.
     * at density 2.75 the height is 2px and each margin is 44px.
     */
    private fun createDivider(): View = View(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            (1 * Dimens.density).toInt(),
        ).apply {
            leftMargin = (16 * Dimens.density).toInt()
            rightMargin = (16 * Dimens.density).toInt()
        }
        setBackgroundColor(context.color(R.color.tanker_divider))
    }

    /**
     * Clearing first makes repeated calls replace the rows instead of appending them. A leading
     * divider is added even for an empty list.
     */
    fun setModels(items: List<TipsResponse.Item>) {
        removeAllViews()
        addView(createDivider())
        items.forEachIndexed { index, item ->
            val divider = index < items.size - 1

            val listItemComponent = ListItemComponent(context, null).apply {
                layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                )
                setTitle(item.title)
                setSubtitle(item.description)
                // Only Plus items get a PlusBadgeView showing item.value in the additional-content
                // area; other types show just the title and subtitle.
                when (item.type) {
                    TipsResponse.ItemType.Plus -> getAdditionalContentViewGroup().addView(
                        PlusBadgeView(context, null).apply {
                            setInfo(item.value)
                        }
                    )
                    else -> Unit
                }
                tag = item
                onClick {
                    (tag as? TipsResponse.Item)?.let { clicked ->
                        onItemClick(clicked)
                    }
                }
            }
            addView(listItemComponent)

            if (divider) {


                addView(createDivider())
            }
        }
    }
}
