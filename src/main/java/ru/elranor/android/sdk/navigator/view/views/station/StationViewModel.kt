/*
 * Backs a station screen. It points the shared station service at the given station, mirrors the
 * service's state into LiveData, and builds a price list and a short feedback preview from each
 * successful order builder. onStart launches one job that collects three flows: station state,
 * long-distance user actions and auth state. onStop only clears the action flag, so the job keeps
 * running until the view model scope ends. refuel hands the station to the SDK listener, asking
 * for authorization first at electric stations, and onVoteClick sends a like or dislike and
 * publishes the response.
 */
package ru.elranor.android.sdk.navigator.view.views.station

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import mappers.toFeedbackItem
import ru.elranor.android.sdk.navigator.analytics.Analytics
import router.Router
import feedback.FeedbackItem
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProvider
import placeholders.FeedbackPlaceholder
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.domain.managers.LongDistanceManager
import ru.elranor.android.sdk.navigator.models.data.LongDistanceAlert
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.response.StationResponse
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.services.station.StationService
import ru.elranor.android.sdk.navigator.view.views.PaymentCheckoutState
import ru.elranor.viewmodel.ViewScreenViewModel
import prices.PriceItem
import java.util.concurrent.CancellationException

class StationViewModel(
    internal val navigation: Router?,
    private val stationPoint: StationPoint?,
    private val stationService: StationService,
    private val clientApi: ClientApi,
    private val longDistanceManager: LongDistanceManager,
) : ViewScreenViewModel() {

    /**
     * Parent job of all three collectors. onStart checks whether it is still active, so repeated
     * starts do not add duplicate collectors.
     */
    private var job: Job? = null
    private val authProvider: AuthProvider = AuthProviderImpl

    private val state = MutableLiveData<PaymentCheckoutState>()

    val likeResult = MutableLiveData<StationResponse.LikeResponse>()

    /**
     * True while no vote request is running. onVoteClick sets it false for the request and true
     * again afterwards, whether the request succeeded or failed.
     */
    val voteInProgress = MutableLiveData<Boolean>().also { it.value = true }
    val feedback = MutableLiveData<List<FeedbackItem>>()
    val feedbackLoaded = MutableLiveData<Boolean>()
    val orderBuilder = MutableLiveData<OrderBuilder>()

    private val priceItems = MutableLiveData<List<PriceItem>>()
    val actionInProgress = MutableLiveData<Boolean>()

    init {
        // Asks for an update only when the id is non-blank and differs from the service's current
        // station. Reopening the station already loaded therefore triggers no reload.
        stationPoint?.id
            ?.takeIf { it.isNotBlank() }
            ?.takeIf { it != stationService.currentStationId() }
            ?.also {
                stationService.updateStation(it, false)
            }
    }

    override fun onStart() {
        if (job?.isActive == true) return
        job = viewModelScope.launch {
        stationService
            .state()
            .onEach { resource ->
                state.value = when (resource) {
                    is StationService.State.Error -> {
                        PaymentCheckoutState.Error(resource.error)
                    }
                    is StationService.State.Success -> {
                        // The order builder is published before the Success state is assigned, so
                        // observers of the state can already read it.
                        orderBuilder.value = resource.orderBuilder
                        // Feedback is fetched only for a non-blank station id with feedback
                        // enabled. Otherwise feedbackLoaded is set false and no request is made.
                        resource.orderBuilder.stationId
                            ?.takeIf { it.isNotBlank() }
                            ?.takeIf { resource.orderBuilder.stationInfo?.feedbackEnabled == true }
                            ?.let { stationId ->
                                viewModelScope.launch {
                                    // Three placeholder items are shown while the first page, page
                                    // 0, is requested.
                                    runCatching {
                                        feedback.value = listOf(
                                            FeedbackPlaceholder(),
                                            FeedbackPlaceholder(),
                                            FeedbackPlaceholder(),
                                        )
                                        clientApi.getFeedbacks(stationId, 0)
                                    }.onSuccess {
                                        // Keeps at most five items. If items is null, the
                                        // placeholders stay in place but feedbackLoaded still
                                        // becomes true.
                                        it.items
                                            ?.take(5)
                                            ?.let {
                                                feedback.value = it.map { it.toFeedbackItem() }
                                            }
                                        feedbackLoaded.value = true
                                    }.onFailure {
                                        // Cancellation leaves feedbackLoaded untouched. Any other
                                        // failure marks it false.
                                        when (it) {
                                            is CancellationException -> Unit
                                            else -> feedbackLoaded.value = false
                                        }
                                    }
                                }
                            } ?: kotlin.run { feedbackLoaded.value = false }
                        val column = resource.orderBuilder.station?.columns?.values?.toList()
                        // Car-wash prices are used only when the station type is car wash and the
                        // list is non-empty. Otherwise fuel prices from stationInfo are used, and
                        // otherwise the list is empty. For example, a car wash with an empty price
                        // map falls through to the fuel prices.
                        priceItems.value = resource.orderBuilder.carWash?.prices?.values?.toList()
                            ?.takeIf { it.isNotEmpty() }
                            ?.takeIf { resource.orderBuilder.stationType == ObjectType.CarWash.rawValue }
                            ?.map { price ->
                                PriceItem(
                                    name = price.description ?: "",
                                    cost = price.cost,
                                    currency = resource.orderBuilder.currencySymbol,
                                )
                            } ?: resource.orderBuilder.stationInfo?.price
                            ?.takeIf { it.isNotEmpty() }
                            ?.map { price ->
                                val columnData = column?.find { it.fuels?.contains(price.fuel?.id) == true }
                                // The column is the first one whose fuels contain this fuel id.
                                // The name uses marka only when that column has a non-blank
                                // maxPower, then fullName, then an empty string.
                                PriceItem(
                                    name = (if (columnData?.maxPower?.isNotBlank() == true) price.fuel?.marka else null)
                                        ?: price.fuel?.fullName
                                        ?: "",
                                    maxPower = columnData?.maxPower?.takeIf { it.isNotBlank() },
                                    cost = price.cost,
                                    currency = resource.orderBuilder.currencySymbol,
                                    iconUrl = price.fuel?.iconUrl,
                                    connectorStatus = columnData?.connectorStatus,
                                    code = price.columns
                                )
                            }.orEmpty()
                        PaymentCheckoutState.Success(resource.orderBuilder)
                    }
                    else -> PaymentCheckoutState.Loading
                }
            }
            .launchIn(this)

        longDistanceManager
            .userActionFlow()
            .onEach {
                when (it) {
                    LongDistanceManager.ActionType.RefuellingSelf -> {
                        // The alert is written onto the current builder before refuelling. If no
                        // builder has arrived yet, the alert is skipped but refuel still runs.
                        orderBuilder.value?.longDistanceAlert = LongDistanceAlert.RefuelSelf
                        refuel()
                    }
                    LongDistanceManager.ActionType.RefuellingOther -> {
                        orderBuilder.value?.longDistanceAlert = LongDistanceAlert.RefuelAnother
                        refuel()
                    }
                    LongDistanceManager.ActionType.ChooseOtherStation -> {
                        // Choosing another station closes the SDK through its listener.
                        TankerSdk.listener?.onClose()
                    }
                    else -> Unit
                }
                // Reset after every action, including ones not handled above.
                actionInProgress.value = false
            }
                .launchIn(this)

        authProvider
            .state
            .onEach {
                // Every non-null auth state reloads the station, including the one that follows a
                // refreshAuth started by refuel.
                if (it != null) {
                    stationService.reload()
                }
            }
            .launchIn(this)
        }
    }

    fun refuel() {
        // The decision uses the station's objectType from the latest order builder. A missing
        // builder takes the default branch.
        val stationType = orderBuilder.value?.station?.objectType

        when (stationType) {
            // Electric stations require an authorized user; otherwise authorization is requested first
            ObjectType.ElectroStation.rawValue -> {
                // An unauthorized user at an electric station gets only an auth refresh. refuel is
                // not retried here, so the user must act again.
                if (authProvider.isAuthorized()) {
                    TankerSdk.listener?.onRefuel(stationPoint)
                } else viewModelScope.launch {
                    authProvider.refreshAuth()
                }
            }
            else -> {
                TankerSdk.listener?.onRefuel(stationPoint)
            }
        }
    }

    fun onVoteClick(id: String, like: Boolean) {
        viewModelScope.launch {
            runCatching {
                // The vote is tracked before the request, keyed by the station id with the like
                // flag as a string.
                Analytics.track(Constants.Event.Vote, mapOf(id to like.toString()))
                voteInProgress.value = false
                clientApi.likeStation(id, like)
            }.onSuccess {
                // likeResult changes only on success. A failed request leaves it unchanged and
                // only restores voteInProgress.
                likeResult.value = it
            }

            voteInProgress.value = true
        }
    }

    override fun onStop() {
        // Clears the action flag when the screen stops, in case no user action arrived to reset
        // it.
        actionInProgress.value = false
    }
}
