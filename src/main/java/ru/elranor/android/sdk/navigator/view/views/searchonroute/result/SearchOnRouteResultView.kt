/*
 * Shows the search-on-route results as a list and passes the user's choices to callbacks given to
 * the constructor. The view model is created with the view, from a repository, the offer, the
 * route, a location provider and the search service. Once attached, the view observes the model's
 * list items, loading flag, stations and deep-link results through observer classes that each
 * receive this view. Row factories are keyed by row type: two station types share one factory
 * whose bind tells a selected station from a plain one, and two message types show either no
 * results or an error with retry.
 */
package ru.elranor.android.sdk.navigator.view.views.searchonroute.result

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import livedata.observe
import recycler.AddressListAdapter
import recycler.BaseViewHolder
import recycler.ListItem
import recycler.ViewHolderFactory
import route.RouteInfo
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.repository.SearchOnRouteRepository
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.models.data.DeepLink
import ru.elranor.android.sdk.navigator.models.response.SearchOffer
import ru.elranor.android.sdk.navigator.models.response.SearchRouteItem
import ru.elranor.android.sdk.navigator.utils.LocationProvider
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import searchitems.ErrorItem
import searchitems.StationSearchResult
import searchitems.StationSearchResultSelected

/**
 * The stations that the search on route found for [searchOffer] along [route]: a tap picks a
 * station, the picked one offers the apps to drive there, the address goes back to the address
 * picker and the offer back to the offers.
 */
@SuppressLint("ViewConstructor")
internal class SearchOnRouteResultView(
    context: Context,
    searchOffer: SearchOffer,
    route: RouteInfo,
    onResult: (List<SearchRouteItem>) -> Unit,
    onAddressClick: () -> Unit,
    onDeepLinkClick: (SearchRouteItem, List<DeepLink>) -> Unit,
    onStationSelected: (SearchRouteItem) -> Unit,
    onBackPressed: () -> Unit,
) : BaseEditView(context) {

    /**
     * Made when the view is constructed, so each new view gets a fresh model; the cast of
     * TankerSdk's component to SdkComponent throws if it fails.
     */
    internal val viewModel = SearchOnRouteResultViewModel(
        SearchOnRouteRepository(),
        searchOffer,
        route,
        LocationProvider(),
        (TankerSdk.sdkComponent as SdkComponent).searchServiceProvider.get()
    )

    /**
     * Mutable, so a holder can swap a callback after construction; each starts as the matching
     * constructor lambda.
     */
    var onItemsLoaded: (List<SearchRouteItem>) -> Unit = onResult
    var onItemSelected: (SearchRouteItem) -> Unit = onStationSelected
    var onDeepLinks: (SearchRouteItem, List<DeepLink>) -> Unit = onDeepLinkClick
    var onFirstStretch: () -> Unit = onAddressClick
    var onThirdStretch: () -> Unit = onBackPressed

    private val inflater = LayoutInflater.from(context)

    /**
     * Keys 70 and 71 share StationFactory, whose bind handles both kinds of station row. Key 72
     * shows the no-results message with no retry, and key 73 shows the error message and retries
     * through SearchRetry.
     */
    val adapter = AddressListAdapter(
        mapOf(
            70 to StationFactory(SearchItemSelected(this), SearchItemDeeplink(this)),
            71 to StationFactory(SearchItemSelected(this), SearchItemDeeplink(this)),
            72 to MessageFactory(R.string.tanker_search_on_route_no_results, null),
            73 to MessageFactory(R.string.tanker_car_info_search_generic_error_text, SearchRetry(this)),
        )
    )

    override fun getViewModel() = viewModel

    init {
        inflate(context, R.layout.tanker_view_search_on_route_result, this)
        // The address label shows the route's title, and a tap on it goes through
        // StretchFirstClick.
        findViewById<TextView>(R.id.searchAddressTv).apply {
            text = route.title
            setOnClickListener(StretchFirstClick(this@SearchOnRouteResultView))
        }
        // The offer label shows the offer's title, and a tap on it goes through StretchThirdClick.
        findViewById<TextView>(R.id.searchOfferTv).apply {
            text = searchOffer.title
            setOnClickListener(StretchThirdClick(this@SearchOnRouteResultView))
        }
        findViewById<RecyclerView>(R.id.tankerRecyclerView).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribed on each attach, with this view as the lifecycle owner.
        viewModel.listItems.observe(this, SearchItemsObserver(this))
        viewModel.loading.observe(this, LoadingObserver(this))
        viewModel.stations.observe(this, SearchItemsListener(this))
        viewModel.deepLinkResult.observe(this, DeepLinksObserver(this))
    }

    private inner class StationFactory(
        private val onClick: (SearchRouteItem) -> Unit,
        private val onRoute: (SearchRouteItem) -> Unit,
    ) : ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) = object : BaseViewHolder<ListItem>(
            layoutInflater.inflate(R.layout.tanker_item_search_on_route_station, parent, false)
        ) {
            override fun bind(model: ListItem) {
                // A selected row carries its station as originItem; any other row is cast to
                // StationSearchResult, which throws if the row is neither kind.
                val selected = model as? StationSearchResultSelected
                val item = selected?.originItem ?: (model as StationSearchResult).originItem
                itemView.findViewById<TextView>(R.id.stationNameTv).text = item.name
                // Shows the formatted price when the station has one, and otherwise its sub text.
                itemView.findViewById<TextView>(R.id.stationInfoTv).text = item.formattedPrice ?: item.subText
                itemView.setOnClickListener { onClick(item) }
                itemView.findViewById<Button>(R.id.routeBtn).apply {
                    // Only the selected station shows the route button, which hands the station to
                    // onRoute.
                    setVisible(selected != null)
                    setOnClickListener { onRoute(item) }
                }
            }
        }
    }

    private inner class MessageFactory(private val message: Int, private val onRetry: (() -> Unit)?) :
        ViewHolderFactory(inflater) {
        override fun createViewHolder(parent: ViewGroup) = object : BaseViewHolder<ListItem>(
            layoutInflater.inflate(R.layout.tanker_item_search_on_route_message, parent, false)
        ) {
            override fun bind(model: ListItem) {
                itemView.findViewById<TextView>(R.id.messageTv).setText(message)
                itemView.findViewById<View>(R.id.searchRetryBtn).apply {
                    // The retry button shows only for an ErrorItem; when onRetry is null, as for
                    // the no-results row, a tap does nothing.
                    setVisible(model is ErrorItem)
                    setOnClickListener { onRetry?.invoke() }
                }
            }
        }
    }
}
