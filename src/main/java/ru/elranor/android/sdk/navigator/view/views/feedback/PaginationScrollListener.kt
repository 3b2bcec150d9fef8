/*
 * Watches scrolling of the feedback RecyclerView and asks the fragment's view model for the
 * following page once the last item comes into view, provided no load is running and more pages
 * exist.
 */
package ru.elranor.android.sdk.navigator.view.views.feedback

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class PaginationScrollListener(
    private val view: RecyclerView,
    private val fragment: FeedbackListFragment
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // The cast throws if the RecyclerView uses a layout manager that is not linear.
        val layoutManager = view.layoutManager as LinearLayoutManager
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

        // Requests the next page once the end of the list is reached
        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
            && firstVisibleItemPosition >= 0
            && totalItemCount >= 10
            && fragment.viewModel.hasNext
            && fragment.viewModel.page > -1 && !fragment.viewModel.loading
        ) {
            // Example: with 10 items, the first visible at position 4 and 6 children shown, 4 + 6
            // = 10 >= 10. If page is 0, page 1 loads. Lists under 10 items, such as the
            // placeholders or the error row, never trigger it.
            fragment.viewModel.loadPage(fragment.viewModel.page + 1)
        }
    }
}
