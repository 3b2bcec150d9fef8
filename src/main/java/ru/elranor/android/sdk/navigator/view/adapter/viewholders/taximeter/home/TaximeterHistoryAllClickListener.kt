/*
 * Builds a click listener that ignores the clicked view and runs the given callback.
 */
package ru.elranor.android.sdk.navigator.view.adapter.viewholders.taximeter.home

import android.view.View

internal fun TaximeterHistoryAllListItemViewHolder.TaximeterHistoryAllClickListener(
    onItemClick: () -> Unit,
) = { _: View ->
    onItemClick()
}
