/*
 * Forwards a station and its deep links to the result view's onDeepLinks callback.
 */
package ru.elranor.android.sdk.navigator.view.views.searchonroute.result

import kotlin.Pair
import ru.elranor.android.sdk.navigator.models.data.DeepLink
import ru.elranor.android.sdk.navigator.models.response.SearchRouteItem

internal class DeepLinksObserver(
    private val resultView: SearchOnRouteResultView
) : Function1<Pair<SearchRouteItem, List<DeepLink>>, Unit> {

    override fun invoke(data: Pair<SearchRouteItem, List<DeepLink>>) {
        val item = data.first
        val deeplinks = data.second

        // An empty list is dropped, so the callback only ever receives a non-empty list of links.
        if (deeplinks.isEmpty()) return

        resultView.onDeepLinks.invoke(item, deeplinks)
    }
}
