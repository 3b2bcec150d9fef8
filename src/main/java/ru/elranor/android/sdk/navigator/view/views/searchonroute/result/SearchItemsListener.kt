/*
 * Relays each loaded list of search items unchanged to the result view's onItemsLoaded callback.
 */
package ru.elranor.android.sdk.navigator.view.views.searchonroute.result

import ru.elranor.android.sdk.navigator.models.response.SearchRouteItem

internal class SearchItemsListener(
    private val resultView: SearchOnRouteResultView
) : Function1<List<SearchRouteItem>, Unit> {

    override fun invoke(items: List<SearchRouteItem>) {
        resultView.onItemsLoaded.invoke(items)
    }
}
