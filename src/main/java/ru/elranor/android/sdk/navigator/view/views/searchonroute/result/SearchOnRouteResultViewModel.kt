/*
 * Runs a search for stations along a route for one offer and exposes the outcome through LiveData
 * that the result view observes. loadData fills stations with raw items and listItems with display
 * rows, and sets loading around the request. markSelected rebuilds listItems from stations, so it
 * has no effect until a search callback has set stations. buildDeeplink launches a coroutine that
 * fetches deep links for the path from the user's location through the station to the route's last
 * point, and posts them to deepLinkResult. Starting a new lookup cancels the previous one, and
 * both the search and the lookup are cancelled when the model is destroyed.
 */
package ru.elranor.android.sdk.navigator.view.views.searchonroute.result

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlin.Pair
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.sdk.navigator.analytics.EventLogger
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.data.repository.SearchOnRouteRepository
import ru.elranor.android.sdk.navigator.models.data.DeepLink
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.data.Point
import ru.elranor.android.sdk.navigator.models.response.SearchDeepLinkRequest
import ru.elranor.android.sdk.navigator.models.response.SearchOffer
import ru.elranor.android.sdk.navigator.models.response.SearchRouteItem
import ru.elranor.android.sdk.navigator.models.response.SearchRouteRequest
import ru.elranor.android.sdk.navigator.services.search.SearchService
import ru.elranor.android.sdk.navigator.utils.LocationProvider
import ru.elranor.viewmodel.BaseViewModel
import route.RouteInfo
import searchitems.ErrorItem
import searchitems.NoResultsItem
import searchitems.StationSearchResult
import searchitems.StationSearchResultSelected
import recycler.ListItem

internal class SearchOnRouteResultViewModel(
        val repository: SearchOnRouteRepository,
        val offer: SearchOffer,
        val route: RouteInfo,
        val locationProvider: LocationProvider,
        val searchService: SearchService
) : BaseViewModel() {

    /**
     * Raw items from the last search. The list is empty after a failure and null before any
     * result.
     */
    val stations = MutableLiveData<List<SearchRouteItem>>()
    /**
     * Rows for the recycler: one per station, or a single NoResultsItem or ErrorItem.
     */
    val listItems = MutableLiveData<List<ListItem>>()
    val loading = MutableLiveData<Boolean>()
    val deepLinkResult = MutableLiveData<Pair<SearchRouteItem, List<DeepLink>>>()

    /**
     * The current deep link coroutine, kept so that a new request or destruction can cancel it.
     */
    private var job: Job? = null

    init {
        // Starts true so that loading already reads true before onCreated runs the first search.
        loading.value = true
    }

    override fun onCreated() {
        loadData()
    }

    override fun onDestroyed() {
        // Cancels the route search in searchService and any pending deep link lookup in this job.
        searchService.cancel()
        job?.cancel()
    }

    fun loadData() {
        // Cancels any previous search through the service before a new one starts, for example on
        // retry.
        searchService.cancel()
        val request = SearchRouteRequest(
                route.origin,
                offer.id,
                route.points.map { Point(it.lat, it.lon) }
        )

        loading.value = true
        // The callback assigns LiveData values directly, which LiveData permits only on the main
        // thread.
        searchService.search(request) { result ->
            result.onSuccess {
                val response = it.stations
                EventLogger.log(
                        Constants.EventKey.RouteResult.rawValue,
                        response.size.toString(),
                        Analytics,
                        Constants.Event.Search
                )
                stations.value = response
                // For example, three stations give three StationSearchResult rows, while zero
                // stations give a single NoResultsItem row.
                val items = response
                        .takeIf { it.isNotEmpty() }
                        ?.run { map { StationSearchResult(it) } }
                        ?: listOf(NoResultsItem())
                listItems.value = items
            }.onFailure {
                EventLogger.log(
                        Constants.EventKey.RouteError.rawValue,
                        it.localizedMessage ?: Constants.EventKey.Unknown.rawValue,
                        Analytics,
                        Constants.Event.Search
                )
                // Because stations is cleared, a later markSelected produces an empty list that
                // replaces the ErrorItem row.
                stations.value = emptyList()
                listItems.value = listOf(ErrorItem())
            }
            // This runs after either branch, so loading ends on success and on failure alike.
            loading.value = false
        }
    }

    fun buildDeeplink(stationSearchResult: SearchRouteItem) {
        // If the item lacks a latitude or longitude, the method returns before sending analytics
        // or starting a lookup.
        val lat = stationSearchResult.lat ?: return
        val lon = stationSearchResult.lon ?: return

        // This is the same Alien/Self split as in the selection handler: only the FuelStationAlien
        // raw value counts as Alien.
        val result = when (stationSearchResult.objectType) {
            ObjectType.FuelStationAlien.rawValue -> Constants.SearchSelectedResult.Alien
            else -> Constants.SearchSelectedResult.Self
        }

        Analytics.reportEvent(
                Constants.Event.Search,
                mapOf(
                        Constants.EventKey.BuildDeeplink.rawValue to result.rawValue,
                        Constants.EventKey.BuildDeeplinkName.rawValue to
                                (stationSearchResult.name ?: Constants.EventKey.Unknown.rawValue)
                )
        )

        // Cancelling here stops an earlier lookup from posting its result after a newer one has
        // been requested.
        job?.cancel()
        job = viewModelScope.launch {
            try {
                val point = locationProvider.getLastUserLocation()

                // The request carries three coordinate pairs in this order, each latitude then
                // longitude: the user's location, the selected station, and the last route point.
                // On an empty route, last() throws, and the general catch swallows it.
                val deeplinks = repository
                        .searchDeepLink(
                                SearchDeepLinkRequest(
                                        listOf(
                                                listOf(point.latitude, point.longitude),
                                                listOf(lat, lon),
                                                route.points.last().let { listOf(it.lat, it.lon) }
                                        )
                                )
                        )

                // A value is posted only on success, so a failed lookup leaves deepLinkResult
                // unchanged and the view gets no signal.
                deepLinkResult.value = stationSearchResult to deeplinks
            } catch (ce: CancellationException) {
                // do nothing
            } catch (t: Throwable) {
                // load errors are ignored
            }
        }
    }

    /**
     * Every item whose id matches is wrapped as StationSearchResultSelected, and every other item
     * becomes a plain result. For example, ids a, b, c with id b give plain, selected, plain rows.
     * An id with no match clears the previous selection, and when stations is empty the list
     * becomes empty, replacing any NoResultsItem.
     */
    fun markSelected(id: String) {
        val list = stations.value
        if (list != null) {
            listItems.value = list.map {
                if (it.id == id)
                    StationSearchResultSelected(it)
                else
                    StationSearchResult(it)
            }
        }
    }
}
