/*
 * Hands the tapped search item to the view model's buildDeeplink, which reports analytics and
 * fetches deep links asynchronously.
 */
package ru.elranor.android.sdk.navigator.view.views.searchonroute.result

import ru.elranor.android.sdk.navigator.models.response.SearchRouteItem

internal class SearchItemDeeplink(
    private val resultView: SearchOnRouteResultView
) : Function1<SearchRouteItem, Unit> {

    override fun invoke(selected: SearchRouteItem) {
        resultView.viewModel.buildDeeplink(selected)
    }
}
