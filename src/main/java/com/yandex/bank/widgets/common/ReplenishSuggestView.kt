/*
 * Stacks a value text over a badge text. The three properties read and write those two TextViews
 * directly, so the view keeps no state of its own.
 */
package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible

/** A suggested amount as a chip, with a badge of the Plus points it brings. */
class ReplenishSuggestView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val valueView = TextView(context)
    private val badgeView = TextView(context)

    init {
        orientation = VERTICAL
        addView(valueView)
        addView(badgeView)
    }

    var value: CharSequence
        get() = valueView.text
        set(value) { valueView.text = value }

    /**
     * Setting false makes the badge GONE, so the column shrinks to the value alone. The badge text
     * is kept for when it is shown again.
     */
    var isBadgeVisible: Boolean
        get() = badgeView.isVisible
        set(value) { badgeView.isVisible = value }

    var badgeText: CharSequence
        get() = badgeView.text
        set(value) { badgeView.text = value }
}
