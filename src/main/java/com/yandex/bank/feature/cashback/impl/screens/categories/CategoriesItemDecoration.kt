/*
 * Adds a gap under each header row of the categories list by looking up the row's item in the
 * adapter's current list; every other row gets no offset.
 */
package com.yandex.bank.feature.cashback.impl.screens.categories

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import header.HeaderItem

/** Sets the header of the categories list apart from the categories under it. */
class CategoriesItemDecoration(private val adapter: AsyncListDifferDelegationAdapter<CashbackCategoryItem>) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // For a view being removed the adapter position is RecyclerView.NO_POSITION (-1), so
        // getOrNull gives null and no offset is set.
        if (adapter.items.getOrNull(position) is HeaderItem) {
            // Converts dp to pixels by screen density and truncates, e.g. 16 × 2.75 = 44 px.
            outRect.bottom = (HEADER_SPACING_DP * view.resources.displayMetrics.density).toInt()
        }
    }

    private companion object {
        const val HEADER_SPACING_DP = 16
    }
}
