/*
 * Full-screen container that shows one screen of the search-on-route flow at a time: either the
 * list of fuel offers or the results for one offer along a route. showState builds the new screen,
 * adds it and then removes every other child, so the last child is the current screen. The public
 * callbacks are handed to a screen when it is built, so reassigning them later does not reach a
 * screen already shown. The selection, filter and distance methods act only when the current
 * screen is a results view and otherwise return without effect. Detaching from the window cancels
 * the shared search service.
 */
package ru.elranor.android.sdk.navigator.view.views.searchonroute

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import ru.elranor.android.sdk.navigator.di.SdkComponent
import contextutils.getColorCompat
import kotlin.math.abs
import route.RouteInfo
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.DeepLink
import ru.elranor.android.sdk.navigator.models.response.SearchOffer
import ru.elranor.android.sdk.navigator.models.response.SearchRouteItem
import ru.elranor.android.sdk.navigator.services.search.SearchService
import ru.elranor.android.sdk.navigator.view.adapter.viewmodels.StationSearchResultSelectedViewHolderModel
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.elranor.android.sdk.navigator.view.views.searchonroute.fueloffer.FuelOffersView
import ru.elranor.android.sdk.navigator.view.views.searchonroute.result.SearchOnRouteResultView
import ru.yandex.mobile.gasstations.R

internal class SearchOnRouteFlow constructor(context: Context, attributeSet: AttributeSet?) :
    BaseEditView(context, attributeSet) {

    private val searchService: SearchService =
        (TankerSdk.sdkComponent as SdkComponent).searchServiceProvider.get()

    init {
        setBackgroundColor(context.getColorCompat(R.color.tanker_backgroundColor_new))
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
    }

    var onFuelOfferClick: (SearchOffer) -> Unit = {}
    var onSearchOnRouteResult: (List<SearchRouteItem>) -> Unit = {}
    var onSearchOnRouteResultAddressClick: () -> Unit = {}
    var onDeepLinkSearchResult: (SearchRouteItem, List<DeepLink>) -> Unit = { _, _ -> }
    var onStationOnRouteClick: (SearchRouteItem) -> Unit = {}

    private val children: List<View>
        get() = 0.until(childCount).map { getChildAt(it) }

    /**
     * Last child, or null when the container is empty; because showState leaves a single child,
     * this is the screen on display.
     */
    private val topView
        get() = (childCount - 1).let { if (it > -1) getChildAt(it) else null }

    /**
     * Looks up the station with this id in the current results and asks the results view model to
     * build its deep link; does nothing if no results screen is shown, the stations are not loaded
     * yet or no id matches.
     */
    fun selectRouteItemById(id: String) {
        val topChild = topView as? SearchOnRouteResultView ?: return
        val viewModel = topChild.viewModel
        val currentItems = viewModel.stations.value ?: return
        currentItems.find { it.id == id }?.let {
            viewModel.buildDeeplink(it)
        }
    }

    fun filterResults(id: String) {
        val topChild = topView as? SearchOnRouteResultView ?: return
        val viewModel = topChild.viewModel
        viewModel.markSelected(id)
    }

    /**
     * Only the first selected entry is refreshed; the list is copied, the entry replaced and the
     * whole list assigned back, so the view model sees a new list instead of an in-place edit.
     */
    fun updateStationDistance(currentRoute: RouteInfo) {
        val topChild = topView as? SearchOnRouteResultView ?: return
        val viewModel = topChild.viewModel
        val currentItems = viewModel.listItems.value ?: return

        val selectedIndex = currentItems.indexOfFirst { it is StationSearchResultSelectedViewHolderModel }
        if (selectedIndex > -1) {
            val currentItem = currentItems[selectedIndex] as StationSearchResultSelectedViewHolderModel
            // Distance is the absolute difference between the current route length and the length
            // of the route the results were built for, e.g. 12000 and 9500 give 2500.
            val distance = abs(currentRoute.distance - viewModel.route.distance)

            val item = StationSearchResultSelectedViewHolderModel(currentItem.originItem, distance, currentItem.order)

            val newItems = currentItems.toMutableList()
            newItems[selectedIndex] = item

            viewModel.listItems.value = newItems
        }
    }

    fun showState(flowState: FlowState) {
        val state: BaseEditView = when (flowState) {
            is FlowState.FuelOffersState -> {
                // The callback value is read here, at construction, so it must be assigned before
                // this screen is shown.
                FuelOffersView(context, onFuelOfferClick)
            }

            is FlowState.SearchResults -> {
                SearchOnRouteResultView(
                    context = context,
                    searchOffer = flowState.offer,
                    route = flowState.route,
                    onResult = onSearchOnRouteResult,
                    onAddressClick = onSearchOnRouteResultAddressClick,
                    onDeepLinkClick = onDeepLinkSearchResult,
                    onStationSelected = onStationOnRouteClick,
                    onBackPressed = { showFuelOffers() }
                )
            }

        }
        // The new screen is added before the old ones are removed, so the container never shows
        // nothing; children builds a new list, so removing views during the loop does not disturb
        // the iteration.
        addView(state)
        children.forEach {
            if (it != state) {
                removeView(it)
            }
        }
    }


    sealed class FlowState {
        object FuelOffersState : FlowState()
        data class SearchResults(
            val offer: SearchOffer,
            val route: RouteInfo
        ) : FlowState()
    }

    override fun onDetachedFromWindow() {
        // Stops any pending search before the view leaves the window so results do not arrive for
        // a detached flow.
        searchService.cancel()
        super.onDetachedFromWindow()
    }

    fun showFuelOffers() {
        showState(FlowState.FuelOffersState)
    }
}
