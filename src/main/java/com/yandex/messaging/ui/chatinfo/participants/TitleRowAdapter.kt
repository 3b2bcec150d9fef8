/*
 * Adapter for a title row whose TitleRowController exists only while the adapter is attached to a
 * RecyclerView.
 */
package com.yandex.messaging.ui.chatinfo.participants

import android.util.Range
import androidx.recyclerview.widget.RecyclerView
import rows.RowAdapter
import scopes.CoroutineScopes
import titles.TitleStyleProvider
import typeface.TypefaceProvider

internal class TitleRowAdapter(
    private val viewType: Int,
    private val range: Range<Int>,
    private val rowId: Int,
    private val coroutineScopes: CoroutineScopes,
    private val titleStyleProvider: TitleStyleProvider,
    private val typefaceProvider: TypefaceProvider,
) : RowAdapter(viewType) {
    /**
     * Non-null only between onAttachedToRecyclerView and onDetachedFromRecyclerView.
     */
    private var titleRowController: TitleRowController? = null

    init {
        setHasStableIds(true)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The predicate picks view holders with this adapter's view type or any type inside the
        // inclusive range, e.g. viewType 5 with range [10, 20] matches 5 and 12 but not 21.
        titleRowController = TitleRowController(
            recyclerView,
            rowId,
            coroutineScopes,
            titleStyleProvider,
            typefaceProvider
        ) { vh ->
            vh.itemViewType == viewType || vh.itemViewType in range
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        titleRowController?.detach()
        titleRowController = null
    }

    /**
     * Every position reports the view type as its stable id.
     */
    override fun getItemId(position: Int): Long = viewType.toLong()
}
