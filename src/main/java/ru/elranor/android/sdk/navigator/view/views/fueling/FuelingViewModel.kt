/*
 * Drives the fueling screen from order-status polling. The view model registers as a polling
 * listener when the screen starts and unregisters when it stops. Each polling response either
 * becomes a FuelingState posted to `state`, or, for a final status, stops polling and passes the
 * order to the order interactor. A cancel request goes through the client API and then restarts
 * polling, with `orderCancelled` and `cancelFailed` recording the outcome.
 */
package ru.elranor.android.sdk.navigator.view.views.fueling

import analytics.FuelingAnalytics
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ru.elranor.android.sdk.navigator.di.SdkComponent
import interactor.OrderInteractor
import ru.elranor.android.sdk.navigator.data.network.station.PollingListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.data.network.station.PollingSource
import ru.elranor.android.sdk.navigator.data.network.station.StationPollingManager
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.data.UserOrder
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.response.CounterAlgorithm
import ru.elranor.android.sdk.navigator.models.response.OrderPollingResponse
import ru.elranor.android.sdk.navigator.services.client.ClientApi
import ru.elranor.android.sdk.navigator.view.views.fueling.dto.FuelingOrder
import ru.elranor.viewmodel.ViewScreenViewModel
import ru.yandex.mobile.gasstations.R
import state.FuelingState
import java.util.concurrent.CancellationException

internal class FuelingViewModel(
    private val resourceProvider: ContextProvider,
    private val analytics: FuelingAnalytics,
    private val orderBuilder: OrderBuilder,
    private val fuelingOrder: FuelingOrder,
    private val orderInteractor: OrderInteractor,
    private val settingsStorage: SettingsPreferenceStorage,
    private val pollingManager: StationPollingManager
) : ViewScreenViewModel(), PollingListener {

    /**
     * The cast throws ClassCastException if the SDK component is not an SdkComponent.
     */
    private val clientApi: ClientApi =
        (TankerSdk.sdkComponent as SdkComponent).clientApi

    /** The full tank that the order names, else the default one. */
    private val defaultFullTank = (fuelingOrder.userRange ?: UserOrder()).fullTank

    /**
     * Before any polling arrives, this shows the order's own sum and litres. Fullness is litres
     * over the stored tank size, so 20 litres against a 50-litre tank gives 0.4.
     */
    val state = MutableLiveData<FuelingState>().apply {
        value = FuelingState.Filled(
            status = resourceProvider.getString(R.string.tanker_status_fueling),
            sum = fuelingOrder.sum,
            volume = fuelingOrder.litre,
            fullness = fuelingOrder.litre / settingsStorage.getFullTankSize(defaultFullTank)
        )
    }
    /**
     * Starts false. It is set true when a cancel request fails, and every polling response
     * recomputes it.
     */
    val cancelFailed = MutableLiveData<Boolean>().apply { value = false }
    val volumeUnit: MutableLiveData<String> = MutableLiveData<String>().apply { value = orderBuilder.volumeUnit }
    val currencySymbol: MutableLiveData<String> = MutableLiveData<String>().apply { value = orderBuilder.currencySymbol }

    private var job: Job? = null

    /**
     * Becomes true only after the cancel API confirms success. It then keeps server-reported user
     * cancellations from flagging `cancelFailed`.
     */
    private var orderCancelled: Boolean = false

    /**
     * The listener is added before polling starts, so the first response can reach this view
     * model.
     */
    override fun onStarted() {
        pollingManager.add(this)
        pollingManager.startPolling(fuelingOrder.orderId)
    }

    /**
     * Polling is stopped before the listener is removed.
     */
    override fun onStopped() {
        pollingManager.stopPolling()
        pollingManager.remove(this)
    }

    override fun onPollingResponse(response: OrderPollingResponse, source: PollingSource) {
        when (response.status) {
            // runCatching swallows failures from stopping polling or from handling the order. If
            // the response carries no order, polling still stops and nothing is handed on.
            StatusOrder.Completed -> {
                viewModelScope.launch {
                    runCatching {
                        pollingManager.stopPolling()
                        pollingManager.remove(this@FuelingViewModel)
                        response.order?.let {
                            orderInteractor.handleOrder(
                                order = it,
                                stationId = fuelingOrder.stationId,
                                orderId = fuelingOrder.orderId,
                                orderBuilder = orderBuilder
                            )
                        }
                    }
                }
            }
            // Final failure and cancellation statuses. Polling stops, analytics records the status
            // with its description, and the interactor receives the status and message.
            StatusOrder.Expire,
            StatusOrder.ErrorCreate,
            StatusOrder.ErrorPayment,
            StatusOrder.ErrorUnknown,
            StatusOrder.UserCanceled,
            StatusOrder.StationCanceled -> {
                viewModelScope.launch {
                    runCatching {
                        pollingManager.stopPolling()
                        pollingManager.remove(this@FuelingViewModel)

                        analytics.onStatusChanged(response.status, orderBuilder, response.description)

                        orderInteractor.updateStatus(
                            orderBuilder = orderBuilder,
                            status = response.status,
                            message = response.description
                        )
                    }
                }
            }
            StatusOrder.Fueling -> {
                val description = response.description
                    ?: resourceProvider.getString(R.string.tanker_status_fueling)
                // With the Fuel algorithm, the live counters from the response are shown. A
                // missing volume yields NaN volume and 0.0 fullness, and a missing sum yields NaN.
                val newState = if (fuelingOrder.counterAlgorithm == CounterAlgorithm.Fuel) {
                    FuelingState.Fueling(
                        status = description,
                        volume = response.volume ?: Double.NaN,
                        sum = response.volumeSum ?: Double.NaN,
                        fullness = response.volume?.let {
                            it / settingsStorage.getFullTankSize(defaultFullTank)
                        } ?: 0.0,
                        isRequested = false
                    )
                } else {
                    // Other algorithms show the ordered litres and sum, flagged as requested.
                    buildFuelingState(description)
                }
                // postValue can be called from any thread. The value reaches observers on the main
                // thread, and if several are posted before it runs, only the last is delivered.
                state.postValue(newState)
            }
            else -> {
                // Any other status shows the ordered values. With the Fuel algorithm these appear
                // as Filled; otherwise they go through buildFuelingState.
                val description = response.description
                    ?: resourceProvider.getString(R.string.tanker_status_fueling)
                val newState = if (fuelingOrder.counterAlgorithm == CounterAlgorithm.Fuel) {
                    FuelingState.Filled(
                        status = description,
                        sum = fuelingOrder.sum,
                        volume = fuelingOrder.litre,
                        fullness = fuelingOrder.litre / settingsStorage.getFullTankSize(defaultFullTank)
                    )
                } else {
                    buildFuelingState(description)
                }
                state.postValue(newState)
            }
        }

        // Runs after every status, final ones included. It is true only when the server reports a
        // user cancel that this view model did not confirm. A null isUserCanceled counts as false.
        cancelFailed.postValue(
            response.isUserCanceled == true && !orderCancelled
        )
    }

    override fun onPollingStopped() {
    }

    /**
     * A response whose result is not true makes check throw IllegalStateException. runCatching
     * captures it, so the failure sets `cancelFailed`.
     */
    fun onCancelOrderClick() {
        viewModelScope.launch {
            val data = runCatching {
                clientApi.cancel(fuelingOrder.orderId).also {
                    check(it.result == true) { "Error while cancelling" }
                }
            }
            if (data.isSuccess) orderCancelled = true
            data.exceptionOrNull()?.also {
                // Coroutine cancellation, such as the view model being cleared, is not shown as a
                // failed cancel.
                if (it !is CancellationException)
                    cancelFailed.value = true
            }
            // Polling resumes whether or not the cancellation succeeded
            pollingManager.startPolling(fuelingOrder.orderId)
        }
    }

    /**
     * Shows the ordered litres and sum rather than live counters, with isRequested set true.
     */
    private fun buildFuelingState(description: String): FuelingState.Fueling {
        return FuelingState.Fueling(
            status = description,
            volume = fuelingOrder.litre,
            sum = fuelingOrder.sum,
            fullness = fuelingOrder.litre / settingsStorage.getFullTankSize(defaultFullTank),
            isRequested = true
        )
    }
}
