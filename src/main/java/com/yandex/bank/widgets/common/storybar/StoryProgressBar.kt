/*
 * Sets up a horizontal LinearLayout and prepares weighted layout params for its items, with 2dp
 * side and 4dp vertical margins; State holds one progress and upper value pair per indicator.
 */
package com.yandex.bank.widgets.common.storybar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import dimensions.dpi as dp

class StoryProgressBar @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?
) : LinearLayout(context, attributeSet, 0) {

    /**
     * When every item uses these params, width MATCH_PARENT with weight 1 gives each item an equal
     * share of the row.
     */
    private val itemLayoutParams = LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT,
        1f
    )

    init {
        orientation = HORIZONTAL
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        itemLayoutParams.setMargins(
            2.dp,
            4.dp,
            2.dp,
            4.dp
        )
    }

    data class State(
        val progressIndicatorStateList: List<ProgressIndicatorState>
    ) {
        data class ProgressIndicatorState(val progress: Int, val progressBarUpperValue: Int)
    }
}
