/*
 * Handles a tap on a search item. The view model first rebuilds the rows with this item marked,
 * then the view's onItemSelected callback runs, and finally an analytics event records the result
 * kind and name.
 */
package ru.elranor.android.sdk.navigator.view.views.searchonroute.result

import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.response.SearchRouteItem

internal class SearchItemSelected(
    private val resultView: SearchOnRouteResultView
) : Function1<SearchRouteItem, Unit> {

    override fun invoke(selected: SearchRouteItem) {
        resultView.viewModel.markSelected(selected.id)
        resultView.onItemSelected.invoke(selected)

        // Only an objectType equal to the FuelStationAlien raw value counts as Alien; any other
        // value counts as Self.
        val result = when (selected.objectType) {
            ObjectType.FuelStationAlien.rawValue -> Constants.SearchSelectedResult.Alien
            else -> Constants.SearchSelectedResult.Self
        }

        Analytics.reportEvent(
            Constants.Event.Search,
            mapOf(
                Constants.EventKey.SelectedResult.rawValue to result.rawValue,
                Constants.EventKey.SelectedResultName.rawValue to
                        (selected.name ?: Constants.EventKey.Unknown.rawValue)
            )
        )
    }
}
