/*
 * Loads one station through StationService into a StateFlow of SessionState, turning the response
 * into price rows whose mapping depends on the station's object type. It first publishes content
 * with shimmer placeholders, then fills the feedback section with up to five reviews from
 * ClientApi. Each reload cancels the previous collection. Votes go through ClientApi.likeStation,
 * and the vote button is disabled while a request runs. The last loaded StationInfo is also kept
 * for refuel().
 */
package ru.elranor.android.sdk.navigator.view.views.station.info

import ru.elranor.android.sdk.navigator.analytics.Analytics
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProvider
import feedback.toContentItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import navigation.Router
import prices.PriceItem
import recycler.ListItem
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.models.data.Columns
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.response.StationInfo
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.services.station.StationService
import ru.elranor.android.sdk.navigator.view.views.SessionState
import ru.elranor.utils.extensions.catchToResult
import ru.elranor.viewmodel.ViewScreenViewModel
import shimmer.ShimmerItem
import stationcontent.StationContent

class StationViewModel(
    val router: Router,
    private val stationId: String,
    private val stationService: StationService,
    private val clientApi: ClientApi
) : ViewScreenViewModel() {

    /**
     * Holds the running load so that a new loadStationInfo call can cancel it; otherwise two loads
     * could both write state.
     */
    private var job: Job? = null
    private val authProvider: AuthProvider = AuthProviderImpl
    /**
     * Latest loaded response, read by refuel() and by the feedback check inside the load.
     */
    var stationInfo: StationInfo? = null

    internal val state: MutableStateFlow<SessionState> =
        MutableStateFlow(SessionState.Loading)
    val likesInfo: MutableLiveData<StationInfo.LikesInfo> = MutableLiveData()
    /**
     * Starts as true, is false while a like request runs, and is set back to true whether the
     * request succeeds or fails.
     */
    val voteEnabled = MutableLiveData<Boolean>().apply { value = true }
    val dismissed = MutableLiveData<Boolean>()

    init {
        // The load starts as soon as the view model is created, so state leaves Loading without
        // any call from the view.
        loadStationInfo()
    }

    fun loadStationInfo() {
        job?.cancel()
        state.value = SessionState.Loading
        job = flow { emit(stationService.loadStation(stationId)) }
            .onEach {
                stationInfo = it
                // Electro stations get one row per column, with that column's power and connector
                // status. The row's price is the first price whose column list holds the column
                // key as text; for example, key 2 matches columns ["1","2"]. Columns with no
                // matching price are dropped, and an empty columns map gives no rows.
                val items = when (it.station?.objectType) {
                    ObjectType.ElectroStation.rawValue -> {
                        it.station?.columns
                            ?.takeIf { it.isNotEmpty() }
                            ?.mapNotNull { entry: Map.Entry<Int, Columns> ->
                                val priceItem = it.price?.firstOrNull { price ->
                                    price.columns?.contains(entry.key.toString()) == true
                                }
                                (if (priceItem != null) {
                                    PriceItem(
                                        name = priceItem.fuel?.marka.orEmpty(),
                                        capacity = entry.value.maxPower,
                                        price = priceItem.cost,
                                        currency = it.currencySymbol,
                                        imageUrl = priceItem.fuel?.iconUrl,
                                        type = entry.value.connectorStatus,
                                        columns = priceItem.columns
                                    )
                                } else {
                                    null
                                })
                            }
                    }
                    ObjectType.CarWash.rawValue -> {
                        // Car washes get one row per wash price, with only a description, cost and
                        // currency.
                        it.carWash?.prices?.values?.map { price ->
                            PriceItem(
                                name = price.description.orEmpty(),
                                price = price.cost,
                                currency = it.currencySymbol
                            )
                        }
                    }
                    else -> mapper.mapPriceItems(it)
                }.orEmpty()
                val stationContent = StationContent(
                    stationInfo = it,
                    items = items.ifEmpty { mapper.mapPriceItems(it) },
                    placeholders = if (it.feedbackEnabled == true) listOf(
                        ShimmerItem(),
                        ShimmerItem(),
                        ShimmerItem()
                    ) else emptyList()
                )
                // Prices are published before the feedback request, so the station is shown while
                // reviews load.
                state.value = SessionState.ContentState(content = stationContent)
                // Feedback is fetched only when the station id is non-blank and feedback is
                // enabled. Otherwise the else branch clears the feedback section.
                val feedbackStationId = it.station?.id?.takeIf {
                    it.isNotBlank() && stationInfo?.feedbackEnabled == true
                }

                if (feedbackStationId != null) {
                    run {
                        // Requests feedback page 0 and keeps at most the first five items.
                        runCatching { clientApi.getFeedbacks(feedbackStationId, 0) }
                            .onSuccess { feedbackResponse ->
                                val contentItems =
                                    feedbackResponse.items.take(5).map { it.toContentItem() }

                                // Rebuilds from the currently published state rather than from the
                                // local stationContent. If that state is not a ContentState
                                // holding StationContent, the content passed on is null.
                                val content = (state.value as? SessionState.ContentState)
                                    ?.content
                                    ?.let { it as? StationContent }
                                    ?.withItems(contentItems)

                                state.value = SessionState.ContentState(content = content)
                            }
                            .onFailure {
                                // runCatching also catches cancellation, which is skipped here so
                                // that a cancelled load does not write empty feedback over newer
                                // state.
                                if(it !is CancellationException){
                                    val content = (state.value as? SessionState.ContentState)
                                        ?.content
                                        ?.let { it as? StationContent }
                                        ?.withItems(emptyList())

                                    state.value = SessionState.ContentState(content = content)
                                }
                            }
                    }
                } else {
                    val content = (state.value as? SessionState.ContentState)
                        ?.content
                        ?.let { it as? StationContent }
                        ?.withItems(emptyList())

                    state.value = SessionState.ContentState(content = content)
                }
            }
            .catchToResult {
                // Cancellation is ignored here as well; any other error reaching this handler
                // replaces the screen with an Error state.
                if (it !is CancellationException) state.value = SessionState.Error(it)
            }
            .launchIn(viewModelScope)
    }

    /** The user chose to refuel here: the host opens the order for the loaded station. */
    fun refuel() {
        // Does nothing until a station has loaded and an analytics tracker is set; otherwise it
        // passes the loaded StationInfo to the tracker.
        stationInfo?.let { TankerSdk.analyticsTracker?.onStationInfo(it) }
    }

    fun onVoteClick(like: Boolean) {
        viewModelScope.launch {
            runCatching {
                // The vote event is reported before the request is made, keyed by station id with
                // "true" or "false".
                Analytics.reportEvent(Constants.Event.Vote, mapOf(stationId to like.toString()))
                voteEnabled.value = false
                clientApi.likeStation(stationId, like)
            }
                .onSuccess { likesInfo.value = it }
                .onFailure {
                    if (it !is CancellationException) {
                        // a failed vote keeps the previous likes
                    }
                }
            voteEnabled.value = true
        }
    }

    override fun onResumed() {
        // Each resume resets dismissed to false.
        dismissed.value = false
    }

    companion object {

        /**
         * One stateless mapper is shared by all instances.
         */
        private val mapper = ItemsMapper()
    }

    // Builds price rows for the fuels that at least one column of the station serves.
    private class ItemsMapper {

        /**
         * Keeps a price only if some column's fuels list contains that price's fuel id. For
         * example, fuel "92" is kept when a column lists ["92","95"]. Rows here use the fuel's
         * fullName, while electro rows use marka.
         */
        fun mapPriceItems(stationInfo: StationInfo): List<ListItem> {
            return stationInfo.price?.takeIf { it.isNotEmpty() }?.mapNotNull { price ->
                val column =
                    stationInfo.station?.columns?.values?.firstOrNull { it.fuels?.contains(price.fuel?.id) == true }
                if (column != null) PriceItem(
                    name = price.fuel?.fullName.orEmpty(),
                    price = price.cost,
                    currency = stationInfo.currencySymbol,
                    imageUrl = price.fuel?.iconUrl,
                    columns = price.columns
                ) else null
            }.orEmpty()
        }
    }
}
