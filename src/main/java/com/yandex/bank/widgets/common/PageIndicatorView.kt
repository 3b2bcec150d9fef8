package com.yandex.bank.widgets.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.viewpager2.widget.ViewPager2
import ru.yandex.mobile.gasstations.R

/**
 * A dot for each page of a pager, the current page's dot selected.
 */
class PageIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** [count] dots; [selectedIndex], when given, the one selected (past the last, none). */
    data class State(val count: Int, val selectedIndex: Int? = null)

    private var selectedPage = 0

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setState(state: State) {
        state.selectedIndex?.let { selectedPage = it }
        if (childCount == state.count) return select(selectedPage)
        removeAllViews()
        repeat(state.count) {
            addView(View(context).apply { setBackgroundResource(R.drawable.bank_sdk_page_indicator) }, LayoutParams(DOT, DOT).apply {
                marginStart = DOT / 2
                marginEnd = DOT / 2
            })
        }
        select(selectedPage)
    }

    fun select(page: Int) {
        selectedPage = page
        children.forEachIndexed { index, dot -> dot.isSelected = index == page }
    }

    private companion object {
        const val DOT = 16
    }
}

/** Moves [indicator]'s selection with the pager's page. */
class PageIndicatorPagerCallback(private val indicator: PageIndicatorView) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) = indicator.select(position)
}
