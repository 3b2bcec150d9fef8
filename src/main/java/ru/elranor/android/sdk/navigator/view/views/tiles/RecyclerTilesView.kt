/*
 * Configures a RecyclerView as a grid of rowSpanCount (6) spans with item animations and the
 * overscroll effect turned off; each item's width in spans comes from TilesSpanSizeLookup, which
 * is given this view.
 */
package ru.elranor.android.sdk.navigator.view.views.tiles

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import spans.TilesSpanSizeLookup

internal class RecyclerTilesView(
    context: Context,
    attrs: AttributeSet?
) : RecyclerView(context, attrs) {
    
    /**
     * Total spans per row; any span size the lookup returns must lie within 1..6.
     */
    val rowSpanCount: Int
        get() = 6
    
    init {
        itemAnimator = null
        overScrollMode = View.OVER_SCROLL_NEVER
        layoutManager = GridLayoutManager(context, rowSpanCount).apply {
            spanSizeLookup = TilesSpanSizeLookup(this@RecyclerTilesView)
        }
    }
}
