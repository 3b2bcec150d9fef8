/*
 * Submits each list of rows to the view's adapter and, if the list holds a selected station row,
 * scrolls the recycler view to it.
 */
package ru.elranor.android.sdk.navigator.view.views.searchonroute.result

import androidx.recyclerview.widget.RecyclerView
import ru.yandex.mobile.gasstations.R
import searchitems.StationSearchResultSelected
import recycler.ListItem

internal class SearchItemsObserver(
    private val resultView: SearchOnRouteResultView
) : Function1<List<ListItem>, Unit> {

    override fun invoke(items: List<ListItem>) {
        resultView.adapter.submitList(items)

        // Only the first selected row is used. With none, no scroll happens.
        val selected = items.find { it is StationSearchResultSelected } ?: return
        val positionItem = items.indexOf(selected)
        resultView.findViewById<RecyclerView>(R.id.tankerRecyclerView).scrollToPosition(positionItem)
    }
}
