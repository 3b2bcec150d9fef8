/*
 * Drives a post-pay fueling screen by polling the column for the order in orderBuilder and turning
 * each poll response into LiveData for the view. startPolling owns a single polling job: each call
 * cancels the previous one, and payment events, payment emissions, retries and screen creation all
 * restart it. Each response updates the titles, loading flag, fuel unit and viewState, and may
 * play a voice hint or open payment. A flag in state makes the payment screen open on its own at
 * most once per fueling cycle; the flag is cleared when the column reports Free or Unknown.
 */
package ru.elranor.android.sdk.navigator.view.views.order.post

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import screens.ViewState as KeyValueStorage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import orderstate.ViewState
import events.PaymentEvent
import events.SharedEvents
import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.yandex.mobile.gasstations.R
import ru.elranor.android.sdk.navigator.Constants.PriceList
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.models.data.OrderLimit
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.response.ColumnStatus
import ru.elranor.android.sdk.navigator.services.polling.PollingPostPayClient
import ru.elranor.android.sdk.navigator.view.widgets.SoundControlButton
import ru.elranor.voicehints.VoiceHintManager
import ru.elranor.voicehints.VoicedViewScreenViewModel
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProvider
import navigation.OrderActions

internal class OrderPostViewModel(
    private val state: KeyValueStorage,
    private val orderBuilder: OrderBuilder,
    private val orderActions: OrderActions,
    private val settingsStorage: SettingsPreferenceStorage,
    private val resources: ContextProvider,
    override val voiceHintsManager: VoiceHintManager
) : VoicedViewScreenViewModel() {

    /**
     * Handle to the current polling collection, replaced on every startPolling and cancelled on
     * destroy, on Unavailable and on Completed or Cancelled payment events.
     */
    private var pollingJob: Job? = null
    private val router: Analytics = Analytics
    private val pollingClient = PollingPostPayClient()
    private val sharedEvents = SharedEvents
    private val tankerSdk = TankerSdk
    private val authProvider: AuthProvider = AuthProviderImpl

    /**
     * A getter, so each read picks up whatever stationInfo orderBuilder holds at that moment.
     */
    private val stationInfo get() = orderBuilder.stationInfo

    val viewState = MutableLiveData<ViewState>(ViewState.Loading)

    /**
     * Master mass orders show the car title, falling back to the car number when the title is
     * blank. Other orders show the formatted column number. Polling later overwrites this value.
     */
    val columnTitle = MutableLiveData(
        if (orderBuilder.isMasterMassBillingType) {
            orderBuilder.carInfo?.title?.takeIf { it.isNotBlank() } ?: orderBuilder.carInfo?.number
        } else {
            resources.getString(R.string.column_format_v2, orderBuilder.column)
        }
    )
    val stationName = MutableLiveData(stationInfo?.station?.name)
    val fuelPriceList = MutableLiveData(orderBuilder.fuelPriceList)
    val loading = MutableLiveData<Boolean>()
    val fuelUnit = MutableLiveData<String?>()
    val currencySymbol = MutableLiveData(orderBuilder.currencySymbol)
    /**
     * Hints disabled gives Hidden. Otherwise Disable is chosen when hint sound is on and Enable
     * when it is off.
     */
    val soundButtonState = MutableLiveData(
        when {
            !orderBuilder.hintsEnabled -> SoundControlButton.State.Hidden
            settingsStorage.isHintsSoundOn() -> SoundControlButton.State.Disable
            else -> SoundControlButton.State.Enable
        }
    )

    /**
     * Starts two collectors and an initial poll. Their errors are swallowed by the empty catch
     * blocks, so a failing event flow stops only its own collector.
     */
    override fun onCreated() {
        viewModelScope.launch {
            // Any emission on payments restarts polling, whatever the order.
            sharedEvents.payments
                .onEach { startPolling() }
                .onCompletion { }
                .catch { }
                .collect()
        }

        viewModelScope.launch {
            sharedEvents.paymentEvents
                .filter {
                    // Only events for this screen's order are handled; events for other orders are
                    // dropped.
                    it.orderId == orderBuilder.orderId
                }
                .onEach { event ->
                    when (event) {
                        is PaymentEvent.Started -> startPolling()
                        is PaymentEvent.Ordered -> {
                            startPolling()
                            // Polling restarts before the action is forwarded, so column updates
                            // keep flowing while the payment is processed.
                            orderActions.onPaymentOrdered(orderBuilder, event.payload, event.details)
                        }
                        is PaymentEvent.Completed -> {
                            // The offer from the event replaces the one stored by polling before
                            // the completion is passed on.
                            pollingJob?.cancel()
                            orderBuilder.offer = event.offer
                            orderActions.onPaymentCompleted(event.payload, event.details, event.orderId, orderBuilder)
                        }
                        is PaymentEvent.Cancelled -> pollingJob?.cancel()
                    }
                }
                .onCompletion { }
                .catch { }
                .collect()
        }
        startPolling()
    }

    /**
     * Polling stops before loading is set, so no later response can reset loading to false.
     */
    override fun onDestroyed() {
        pollingJob?.cancel()
        loading.value = true
        super.onDestroyed()
    }

    /**
     * Acts only once the column reports Completed, which is when viewState becomes Success. Before
     * that, only the sound handling below runs.
     */
    fun pay() {
        if (orderBuilder.hintsEnabled && settingsStorage.isHintsSoundOn()) {
            voiceHintsManager.stop()
            // The spoken hint is cut off, and the button is set to Restart so the user can replay
            // it.
            soundButtonState.value = SoundControlButton.State.Restart
        }

        if (viewState.value is ViewState.Success) {
            val account = authProvider.account
            if (account != null) {
                orderActions.openPayment(
                    orderBuilder,
                    account,
                    tankerSdk.environment
                )
            } else {
                // With no signed-in account, auth is requested and pay runs again on success. It
                // then opens payment only if viewState is still Success. On failure nothing
                // happens.
                viewModelScope.launch {
                    authProvider.requestAuth()
                        .onSuccess { pay() }
                }
            }
        }
    }

    /**
     * force is passed as true. The sound button shows Disable while the hint plays and Restart
     * afterwards, then the optional callback runs.
     */
    fun showHint(message: String, onComplete: (() -> Unit)?) {
        voiceHintsManager.play(
            text = message,
            force = true,
            onStart = { soundButtonState.value = SoundControlButton.State.Disable },
            onComplete = {
                soundButtonState.value = SoundControlButton.State.Restart
                onComplete?.invoke()
            }
        )
    }

    /**
     * Cancelling first keeps at most one polling flow writing to the LiveData at a time.
     */
    private fun startPolling() {
        pollingJob?.cancel()

        pollingJob = pollingClient.pollingOffers(orderBuilder)
            .onEach { response ->

                val fullTank = settingsStorage.getFullTankSize(orderBuilder.fullTank)

                // The column number is only shown for orders not billed via master mass
                val columnTitleText = if (!orderBuilder.isMasterMassBillingType) resources.getString(
                    R.string.column_format_v2,
                    orderBuilder.column
                ) else null

                // A fuel name is only available while fueling (from the response) or after
                // completion (from the first offer); other statuses give null.
                val fuelTitleText = when (response.status) {
                    ColumnStatus.Fueling -> response.fuel?.fullName
                    ColumnStatus.Completed -> response.offers?.firstOrNull()?.fuel?.fullName
                    else -> null
                }

                // With a fuel name, the fuel becomes the main title and the column text moves to
                // the subtitle, which is null for master mass orders. Without one, the column text
                // and the station name are restored.
                if (!fuelTitleText.isNullOrBlank()) {
                    columnTitle.value = fuelTitleText
                    stationName.value = columnTitleText
                } else {
                    columnTitle.value = columnTitleText
                    stationName.value = stationInfo?.station?.name
                }

                // Every non-null status is published to other listeners before this screen handles
                // it.
                response.status?.let { sharedEvents.columnStatus.tryEmit(it) }
                when (response.status) {
                    ColumnStatus.Fueling -> {
                        // Missing sum or litre count as zero. For example, 20 litres against a
                        // 40-litre full tank gives a percentage of 0.5.
                        val refueledMoney = response.sum ?: 0.0
                        val refueledVolume = response.litre ?: 0.0
                        fuelUnit.value = response.fuel?.unit
                        loading.value = false

                        val message = response.description ?: resources.getString(R.string.tanker_status_fueling)

                        // The hint plays only when entering a fueling state, not on every poll
                        // while fueling continues.
                        if (viewState.value !is ViewState.Fueling && viewState.value !is ViewState.MasterMassFueling && orderBuilder.hintsEnabled && settingsStorage.isHintsSoundOn() ) {
                            showHint("fueiling_column_status", null)
                        }

                        viewState.value = if (orderBuilder.isMasterMassBillingType) {
                            ViewState.MasterMassFueling(message = message)
                        } else {
                            ViewState.Fueling(
                                percentage = (refueledVolume / fullTank).toFloat(),
                                fueledAmount = refueledMoney,
                                fueledVolume = response.litre ?: 0.0,
                                description = message
                            )
                        }
                    }
                    // Stays loading-free but changes nothing else if the response has no offers.
                    ColumnStatus.Completed -> {

                        loading.value = false

                        response.offers?.firstOrNull()?.let { offer ->
                            val refueledMoney = offer.sumTotal ?: offer.sum ?: 0.0
                            val refueledVolume = offer.litre ?: 0.0

                            fuelUnit.value = offer.fuel?.unit
                            orderBuilder.offer = offer

                            viewState.value = ViewState.Success(
                                percentage = (refueledVolume / fullTank).toFloat(),
                                fueledAmount = refueledMoney,
                                fueledVolume = refueledVolume,
                                offer = offer
                            )

                            // The payment screen is opened automatically only once
                            val shouldShowPayment = response.experiment.showPayments == true
                            // The flag lives in state, so whether payment was already shown is
                            // kept for as long as state keeps it.
                            val wasPaymentShown = state.get(KEY_PAYMENT_WERE_SHOWN) as? Boolean
                            if (shouldShowPayment && wasPaymentShown != true) {
                                state[KEY_PAYMENT_WERE_SHOWN] = true
                                // With hints on, payment opens only after the completion hint
                                // finishes playing.
                                if (orderBuilder.hintsEnabled && settingsStorage.isHintsSoundOn() ) {
                                    showHint("completed_column_status") { pay() }
                                } else {
                                    pay()
                                }
                            }
                        }
                    }
                    // The column is idle, so everything left from a previous fueling is cleared.
                    // This includes the flag, so the next completion can open payment again.
                    ColumnStatus.Free,
                    ColumnStatus.Unknown -> {
                        state[KEY_PAYMENT_WERE_SHOWN] = false
                        sharedEvents.paymentShown.value = false
                        orderBuilder.offer = null
                        orderBuilder.masterPassOrderNo = null
                        val limit = stationInfo?.limit
                        // Litre limits use the volume unit; any other or missing limit kind uses
                        // the currency symbol.
                        val unit = if (limit?.kind == OrderLimit.Kind.Litre) {
                            orderBuilder.volumeUnit
                        } else {
                            orderBuilder.currencySymbol
                        }

                        if (viewState.value !is ViewState.Free && orderBuilder.hintsEnabled && settingsStorage.isHintsSoundOn()) {
                            showHint("free_column_status", null)
                        }

                        viewState.value = ViewState.Free(
                            unit = unit,
                            stationBalance = limit?.balance
                        )
                        loading.value = true

                        // Reported on every Free or Unknown poll, not just the first.
                        router.reportPriceList(orderBuilder, PriceList.Show)
                    }
                    // Polling stops here and does not resume on its own. onRetryClick, a payment
                    // event or a payments emission restarts it.
                    ColumnStatus.Unavailable -> {

                        val error = response.errorMessage ?: resources.getString(R.string.tanker_error_connect)

                        pollingJob?.cancel()

                        loading.value = true

                        orderBuilder.offer = null
                        viewState.value = ViewState.Error(error = error)
                        sharedEvents.paymentShown.value = false
                    }
                    else -> {
                    }
                }
            }
            .launchIn(viewModelScope)
    }

    /**
     * Restarts polling after a 500 ms pause, typically from the error state.
     */
    fun onRetryClick() {
        viewModelScope.launch {
            delay(500)
            startPolling()
        }
    }

}

/**
 * Key in state for the flag that stops the payment screen from opening automatically more than
 * once per fueling cycle.
 */
private const val KEY_PAYMENT_WERE_SHOWN = "KEY_PAYMENT_WERE_SHOWN"
