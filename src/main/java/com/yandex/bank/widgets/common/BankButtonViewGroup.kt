/*
 * Stacks two BankButtonViews created in code, both driven by one State. render sets the layout's
 * orientation and always renders the primary button. The secondary button is rendered and shown
 * only when the state has one.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.isVisible

/**
 * A primary button and an optional secondary one below or beside it.
 */
class BankButtonViewGroup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    enum class Orientation { VERTICAL }

    data class State(
        val orientation: Orientation,
        val primary: BankButtonView.State,
        val secondary: BankButtonView.State? = null
    )

    val primaryButton = BankButtonView(context).apply { id = generateViewId() }

    val secondaryButton = BankButtonView(context).apply { id = generateViewId() }

    init {
        // Both buttons are added once here in a fixed order, primary first; render only changes
        // their visibility and content.
        addView(primaryButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(secondaryButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun render(state: State) {
        orientation = when (state.orientation) {
            Orientation.VERTICAL -> VERTICAL
        }
        primaryButton.render { state.primary }
        // When hidden, the secondary button keeps its previous label; it is rendered again only
        // when a later state includes a secondary.
        secondaryButton.isVisible = state.secondary != null
        state.secondary?.let { secondary -> secondaryButton.render { secondary } }
    }
}
