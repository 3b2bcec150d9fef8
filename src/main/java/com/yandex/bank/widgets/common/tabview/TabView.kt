/*
 * Shows a horizontal row of equally wide text tabs inside a container clipped to its background,
 * driven by an immutable State that holds the tabs and an optional selected index. Callers change
 * it through updateState, which rebuilds the child TextViews only when the tab list differs and
 * otherwise only refreshes selection. A tab click notifies onTabSelectedListener and then records
 * its position in state.
 */
package com.yandex.bank.widgets.common.tabview

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.yandex.bank.core.utils.ext.view.applyMarquee
import com.yandex.bank.core.utils.ext.view.getDimensionPixelSize
import com.yandex.bank.core.utils.ext.view.getDrawableCompat
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import dimensions.dp as dpf
import dimensions.dpi as dp
import ru.yandex.mobile.gasstations.R

internal class TabView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?
) : LinearLayout(context, attributeSet, 0) {

    /**
     * Gets the clicked Tab before the view stores the selection; when null, a click only updates
     * state.
     */
    var onTabSelectedListener: ((Tab) -> Unit)? = null

    private var state: State = State.EMPTY

    init {
        clipToPadding = false
        // With the background set, children are clipped to the drawable's outline; clipToPadding
        // off lets them draw into the padding.
        clipToOutline = true
        background = getDrawableCompat(R.drawable.bank_sdk_background_tab_view)
        orientation = HORIZONTAL
        elevation = ZERO.toFloat()
    }

    // Tab views are rebuilt only when the tab list itself changes; selection is refreshed afterwards.
    fun updateState(transform: (State) -> State) {
        val tabsBefore = state.tabs
        state = transform(state)
        // Comparison uses data-class equality of each Tab's text and index, so an equal list in a
        // new instance keeps the existing views.
        if (state.tabs == tabsBefore) {
            updateSelection()
            return
        }
        // Old views go together with their click listeners, which captured the old positions.
        removeAllViews()
        state.tabs.forEachIndexed { index, tab ->
            createTabView(tab, index).also { tabView ->
                val isStartTab = index == 0
                // A single tab is both start and end and gets margins on both sides; neighbouring
                // tabs have no margin between them.
                val isEndTab = index == state.tabs.lastIndex
                val tabLayoutParams =
                    LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
                        weight = 1f
                        setMargins(
                            if (isStartTab) getDimensionPixelSize(R.dimen.bank_sdk_margin_tab_view_selector) else 0,
                            getDimensionPixelSize(R.dimen.bank_sdk_margin_tab_view_selector),
                            if (isEndTab) getDimensionPixelSize(R.dimen.bank_sdk_margin_tab_view_selector) else 0,
                            getDimensionPixelSize(R.dimen.bank_sdk_margin_tab_view_selector)
                        )
                    }
                addView(tabView, tabLayoutParams)
            }
        }
        updateSelection()
    }

    private fun createTabView(tab: Tab, position: Int): TextView {
        val textStyle = R.style.BankSdk_Widget_WidgetsCommon_TabView_TextView
        return TextView(
            ContextThemeWrapper(context, textStyle)
        ).apply {
            text = tab.text.toCharSequence(context)
            background = getDrawableCompat(R.drawable.bank_sdk_background_tab_view_variant)
            gravity = Gravity.CENTER
            elevation = getDimensionPixelSize(R.dimen.bank_sdk_tab_elevation).toFloat()
            setPadding(
                getDimensionPixelSize(R.dimen.bank_sdk_tab_horizontal_padding),
                getDimensionPixelSize(R.dimen.bank_sdk_tab_vertical_padding),
                getDimensionPixelSize(R.dimen.bank_sdk_tab_horizontal_padding),
                14.dp
            )
            applyMarquee()
            setOnClickListener {
                onTabSelectedListener?.invoke(tab)
                // Stores the view's creation position, not tab.index, as the selection; children's
                // selected flags change only in updateSelection.
                tab.also { state = state.copy(selectedTabIndex = position) }
            }
        }
    }

    private fun updateSelection() {
        // A null or out-of-range selectedTabIndex matches no child, so every tab is left
        // unselected.
        children.forEachIndexed { index, tabView ->
            tabView.isSelected = index == state.selectedTabIndex
        }
    }

    data class Tab(val text: Text, val index: Int)

    data class State(
        val tabs: List<Tab>,
        val selectedTabIndex: Int?
    ) {
        companion object {
            val EMPTY = State(
                tabs = emptyList(),
                selectedTabIndex = null
            )
        }
    }

    companion object {
        private const val ZERO = 0
    }
}
