/*
 * Drives the payment screen of a fuel order from creation to a final state, publishing progress
 * through LiveData and the shared PayingEventChannel. Construction restores saved state and then
 * either starts a MasterPass purchase, creates the order, or resumes polling an existing one. Each
 * polling response is routed by status: it may start SBP or iDram payment, open validation, show
 * fueling or completion, or cancel with a delayed close of the flow. Flags kept in
 * SavedStateHandle stop these one-time steps from repeating after recreation, and onOrderStatus
 * resets them when the order reaches a final status.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.paying

import events.OrderEvent
import events.OrderEventBus
import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import ru.elranor.android.sdk.navigator.di.SdkComponent

import screens.ShowIDramPayment

import sbp.PaymentResultHandler

import toast.ToastManager

import idram.IDramManager

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import java.util.LinkedHashMap
import java.util.concurrent.CancellationException

import navigation.PayingEventChannel
import navigation.PayingViewState
import paymentrouting.Router

import validation.ValidateResultHandler

import ru.elranor.android.sdk.navigator.analytics.Analytics
import ru.elranor.android.masterpass.data.MasterPassManager

import banks.SbpBankSelector

import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.data.network.station.PollingSource
import ru.elranor.android.sdk.navigator.data.network.station.StationPollingManager
import ru.elranor.android.sdk.navigator.domain.managers.IDramException
import ru.elranor.android.sdk.navigator.models.data.ExternalEnvironmentData
import ru.elranor.android.sdk.navigator.models.data.MasterPass
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.response.OrderPollingResponse
import ru.elranor.android.sdk.navigator.services.session.SessionManager
import ru.elranor.android.sdk.navigator.view.views.fueling.dto.FuelingOrder
import ru.elranor.utils.extensions.catchErrors
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R

import tracking.OpenNativeSharingActionConverter

import closeflow.CloseFlow

import ru.elranor.android.sdk.navigator.data.network.station.PollingListener as StationPollingListener

import logging.OrderLogger

/**
 * Keys for values kept in SavedStateHandle, so purchase results, the created order and the
 * one-time payment flags survive recreation of the view model.
 */
private const val KEY_MASTER_PASS_PURCHASE = "KEY_MASTER_PASS_PURCHASE"
private const val KEY_ORDER = "KEY_ORDER"
private const val KEY_VALIDATE_IN_PROGRESS = "KEY_VALIDATE_IN_PROGRESS"
private const val KEY_TRUST_PURCHASE_TOKEN = "KEY_TRUST_PURCHASE_TOKEN"
private const val KEY_I_DRAM_PAYMENT_IN_PROGRESS = "KEY_I_DRAM_PAYMENT_IN_PROGRESS"
private const val KEY_RETRY_SBP_ENABLED = "KEY_RETRY_SBP_ENABLED"

/**
 * Receives polling responses as a StationPollingListener. It must be registered with
 * pollingManager before startPolling, and it is removed again on every final status and in
 * onCleared.
 */
internal class PayingViewModel(
    val stateHandle: SavedStateHandle,
    val router: Router,
    private val orderBuilder: OrderBuilder,
    private val orderLogger: OrderLogger,
    private val sessionService: SessionManager,
    private val sdk: TankerSdk,
    private val orderInteractor: OrderInteractor,
    private val pollingManager: StationPollingManager,
    private val masterPass: MasterPassManager,
    private val account: TankerSdkAccount,
    private val externalData: ExternalEnvironmentData,
    private val trustTokenAllowed: Boolean,
    private val iDramManager: IDramManager,
    private val toastManager: ToastManager,
    private val sbpBankSelector: SbpBankSelector?
) : BaseViewModel(),
    StationPollingListener {

    private val fuelingTracker = OpenNativeSharingActionConverter

    private val eventChannel = PayingEventChannel

    /**
     * viewState holds the latest screen state. Most transitions also send the same state through
     * eventChannel.
     */
    val viewState = MutableLiveData<PayingViewState>()
    val userCanceled = MutableLiveData<Boolean>()
    val canCancel = MutableLiveData<Boolean>()
    val sbpRetryEnabled = MutableLiveData<Boolean>()
    /**
     * The first value is the barcode and the second is the station's fueling message, which may be
     * null.
     */
    val barcodeData = MutableLiveData<Pair<String, String?>>()

    /**
     * Handles for the SBP and validation result listeners. They are disposed before each new
     * subscription and in onCleared, so this view model keeps at most one of each.
     */
    private var sbpResultSubscription: ResultListenerHandler? = null
    private var validateResultSubscription: ResultListenerHandler? = null

    init {
        viewState.value = PayingViewState.Pending(orderBuilder.orderId)
        userCanceled.value = false
        canCancel.value = true
        // Set to false first so observers always get a value, then replaced below by the saved
        // flag if one exists.
        sbpRetryEnabled.value = false
        orderBuilder.orderId.also { orderId ->
            Analytics.track(
                Constants.Event.NewFlow.rawValue,
                mapOf(Constants.NewFlowEvents.PaymentProcessScreen.name to orderId),
            )
        }

        eventChannel.send(PayingViewState.Pending(orderBuilder.orderId))

        subscribeToMasterPassVerify()
        subscribeToPaymentResults()

        // Each bank the user picks is sent to the server for this order. Errors are caught so the
        // flow stays alive, and the collection ends with viewModelScope.
        sbpBankSelector?.selectedBank()?.onEach { bankName ->
            orderInteractor.clientApi.setSbpBankName(orderBuilder.orderId, bankName)
        }?.catchErrors()?.launchIn(viewModelScope)

        // The listener is registered before any branch below can call startPolling.
        pollingManager.add(this@PayingViewModel)

        sbpRetryEnabled.value = stateHandle.get<Boolean>(KEY_RETRY_SBP_ENABLED) ?: false

        if (orderBuilder.isMasterMassBillingType) {
            // A saved result means the purchase already ran before recreation, so it is not
            // started a second time. The result is saved after either branch runs, including
            // unmatched result types.
            if (stateHandle.get<MasterPass.Result>(KEY_MASTER_PASS_PURCHASE) == null) {
                viewModelScope.launch {
                    runCatching {
                        orderInteractor.makeMasterPassPurchase(orderBuilder)
                    }.onSuccess { result ->
                        when (result) {
                            is MasterPass.Result.Success -> {
                                orderBuilder.masterPassPaymentToken = result.token
                                makeOrder()
                            }

                            is MasterPass.Result.Verify -> {
                                subscribeToMasterPassVerify()
                                router.showMasterPassVerify(
                                    orderBuilder.masterPassUserPhone, result.type
                                )
                            }

                            else -> Unit
                        }
                        stateHandle[KEY_MASTER_PASS_PURCHASE] = result
                    }.onFailure { throwable ->
                        if (throwable !is CancellationException) {
                            // Cancellation of viewModelScope is not reported as an order error.
                            // Any other failure cancels the order with ErrorCreate.
                            didCanceled(StatusOrder.ErrorCreate, null)
                        }
                    }
                }
            }
        } else {
            // A saved fueling order means the order already exists, so only polling resumes. An
            // authorized session polls the builder's id, and an offer with a payment creates a new
            // order. Without any of these, the flow is cancelled.
            when {
                fuelingOrder != null -> fuelingOrder?.let { pollingManager.startPolling(it.orderId) }
                sessionService.isAuthorized -> pollingManager.startPolling(orderBuilder.orderId)
                orderBuilder.offer != null && orderBuilder.payment != null -> makeOrder()
                else -> didCanceled(StatusOrder.ErrorCreate, null)
            }
        }
    }

    /**
     * Computed on every read from SavedStateHandle. It is non-null only after makeOrder has stored
     * the created order, or when that value was restored.
     */
    val fuelingOrder: FuelingOrder? get() = stateHandle.get(KEY_ORDER)

    /**
     * Stops polling and drops the current session before disposing the result listeners, so no
     * response or result reaches a cleared view model.
     */
    override fun onCleared() {
        stopPolling()
        sessionService.currentSession = null
        sessionService.sessionJob?.cancel()
        sessionService.clearSession()
        validateResultSubscription?.dispose()
        sbpResultSubscription?.dispose()
        super.onCleared()
    }

    fun cancelOrder() {
        viewModelScope.launch {
            try {
                // Cancelling and SBP retry are disabled before the request so they can't be
                // triggered twice. On failure, cancelling is enabled again. After success it stays
                // disabled.
                canCancel.value = false
                setRetrySbpEnabled(false)
                orderInteractor.cancelOrder(orderBuilder.orderId)
            } catch (throwable: Throwable) {
                if (throwable !is CancellationException) {
                    canCancel.value = true
                }
            }
        }
    }

    fun onPollingStarted() {
    }

    /** Follows the order again once the validation screen is closed. */
    fun resumePolling() {
        pollingManager.add(this@PayingViewModel)
        // Prefers the id of the created order and falls back to the builder's id when no order was
        // stored.
        pollingManager.startPolling(fuelingOrder?.orderId ?: orderBuilder.orderId)
    }

    fun stopPolling() {
        // The listener is removed before polling stops, so a late response is no longer delivered
        // here.
        pollingManager.remove(this@PayingViewModel)
        pollingManager.stopPolling()
    }

    /**
     * Records the final status, shows the Canceled state, then waits 3 seconds before closing the
     * flow so the user can read the description.
     */
    fun didCanceled(orderStatus: StatusOrder, description: String?) {
        onOrderStatus(orderStatus, description)
        val canceledState = PayingViewState.Canceled(orderBuilder.orderId, description)
        viewState.value = canceledState
        viewModelScope.launch {
            eventChannel.send(canceledState)
            delay(3000L)
            router.navigate(CloseFlow(null))
        }
    }

    fun makeOrder() {
        Analytics.track(
            Constants.Event.Preorder,
            LinkedHashMap(),
            orderBuilder
        )
        viewModelScope.launch {
            runCatching {
                // The order cache is cleared only when the SDK has an application context. The
                // component is cast to SdkComponent for this.
                if (sdk.applicationContext != null) {
                    val sdkComponent = sdk.sdkComponent as SdkComponent
                    sdkComponent.orderCache().clear()
                }
                orderInteractor.makeOrder(orderBuilder)
            }.onSuccess { order ->
                stateHandle[KEY_ORDER] = order
                OrderEventBus.send(OrderEvent.OrderCreated(order, null))
                sessionService.startOrderSession(order.orderId)
                pollingManager.startPolling(order.orderId)
            }.onFailure { throwable ->
                if (throwable !is CancellationException) {
                    // A debt error opens the debt screen and still cancels the order below.
                    if (throwable is PreOrderException.DebtError) {
                        router.showDebtError(account, externalData)
                    }
                    didCanceled(StatusOrder.ErrorCreate, null)
                }
            }
        }
    }

    /**
     * Called on every final status. It stops polling, refreshes the session and clears the
     * validation flag and stored trust token, so a later order starts without them.
     */
    fun onOrderStatus(status: StatusOrder, description: String?) {
        stopPolling()
        sessionService.refreshSession()
        stateHandle[KEY_VALIDATE_IN_PROGRESS] = false
        stateHandle[KEY_TRUST_PURCHASE_TOKEN] = null
        userCanceled.value = false
        orderLogger.logStatus(status, orderBuilder, description)
    }

    /**
     * Writes to both the saved state and the LiveData, so the retry option survives recreation.
     */
    fun setRetrySbpEnabled(enabled: Boolean) {
        stateHandle[KEY_RETRY_SBP_ENABLED] = enabled
        sbpRetryEnabled.value = enabled
    }

    private fun subscribeToPaymentResults() {
        sbpResultSubscription?.dispose()
        validateResultSubscription?.dispose()

        // The result keys must match the ones used by the SBP payment session and the validation
        // screen. Otherwise results never reach these handlers.
        sbpResultSubscription = TankerSdk.paymentSessionFactory.setResultListener(
            "SBP_PAYMENT_RESULT",
            PaymentResultHandler(this, 2)
        )

        validateResultSubscription = router.subscribeResult(
            "VALIDATE_RESULT", ValidateResultHandler(this, 1)
        )
    }

    private fun subscribeToMasterPassVerify() {
        // A successful verification stores the MasterPass token and creates the order. A failure
        // cancels the order with ErrorCreate.
        masterPass.subscribeVerify { result ->
            if (result.isSuccess) {
                orderBuilder.masterPassPaymentToken = result.getOrThrow()
                makeOrder()
            }
            result.exceptionOrNull()?.let {
                didCanceled(
                    orderStatus = StatusOrder.ErrorCreate, description = null
                )
            }
        }
    }

    fun startSbpPayment(token: String) {
        subscribeToPaymentResults()
        val order = orderBuilder
        // The SBP token is saved only when the selected payment is the "new_sbp_token" method.
        val save = order.payment?.id == "new_sbp_token"
        router.startSbpPayment(account, token, save)
    }

    /**
     * Reports the SBP error to the server, using "unknown" when there is no message. Failures are
     * retried, and the last failure is swallowed by the outer runCatching.
     */
    fun onSbpError(error: Throwable?) {
        viewModelScope.launch {
            runCatching {
                // The first attempt is followed by up to three retries
                var retries = 0
                // Worked example: the first call fails with retries 0, which becomes 1. The
                // failures on calls 2 and 3 raise it to 3. If call 4 also fails, it is rethrown,
                // so there are at most four calls in all.
                while (true) {
                    val failure = runCatching {
                        orderInteractor.clientApi.setSbpError(
                            orderBuilder.orderId,
                            error?.message ?: "unknown"
                        )
                    }.exceptionOrNull() ?: break
                    if (retries >= 3) throw failure
                    retries++
                }
            }
        }
    }

    override fun onPollingResponse(response: OrderPollingResponse, source: PollingSource) {
        // Runs in viewModelScope so the LiveData and the delays below run on its dispatcher. Every
        // response first resets the screen to Pending with the server's description.
        viewModelScope.launch {
            if (userCanceled.value != response.isUserCanceled) {
                // A null flag in the response is shown as false.
                userCanceled.value = response.isUserCanceled ?: false
            }

            viewState.value = PayingViewState.Pending(
                orderBuilder.orderId,
                response.description
            )

            when (response.data?.status) {

                StatusOrder.PaymentInProgress,
                StatusOrder.AcceptOrder -> {
                    var token = response.trustPurchaseToken
                    // The trust token is dropped if one is already stored or if trustTokenAllowed
                    // is true. Either way, SBP payment starts at most once per stored token.
                    if (token != null && (stateHandle.get<String>(KEY_TRUST_PURCHASE_TOKEN) != null || trustTokenAllowed)) {
                        token = null
                    }
                    token?.let { trustPurchaseToken ->
                        setRetrySbpEnabled(response.retrySbpEnabled ?: false)
                        userCanceled.value = response.isUserCanceled ?: false
                        // Only the "new_sbp_token" and "sbp_qr" payment methods start SBP payment.
                        // The token is stored first, so later responses skip this block.
                        orderBuilder.payment?.id?.let { id ->
                            if (id == "new_sbp_token" || id == "sbp_qr") {
                                stateHandle[KEY_TRUST_PURCHASE_TOKEN] = trustPurchaseToken
                                startSbpPayment(trustPurchaseToken)
                            }
                        }
                    }

                    try {
                        var settings = response.iDramSettings
                        // The saved flag means the iDram screen was already opened for this order,
                        // so repeated responses don't open it again.
                        if (stateHandle.get<Boolean>(KEY_I_DRAM_PAYMENT_IN_PROGRESS) == true) {
                            settings = null
                        }
                        if (settings != null) {
                            stateHandle[KEY_I_DRAM_PAYMENT_IN_PROGRESS] = true
                            val url = iDramManager.createPaymentUrl(
                                orderBuilder.payment?.id, settings
                            )
                            router.showIDram(ShowIDramPayment(url))
                        }
                    } catch (throwable: Throwable) {
                        // If building the iDram URL or opening the screen fails, the order is
                        // cancelled. When the iDram app is missing, a toast tells the user first.
                        if (throwable is IDramException.PaymentAppNotInstalled) {
                            toastManager.show(toastManager.context.getString(R.string.tanker_i_dram_app_not_installed))
                        }
                        cancelOrder()
                    }

                    // Blank or missing barcodes are ignored, so an earlier barcode stays shown.
                    response.barcode?.takeIf { it.isNotBlank() }?.let { barcode ->
                        val description = orderBuilder.stationInfo?.fuelingMessage
                        barcodeData.value = barcode to description
                    }
                }

                StatusOrder.UserCheck -> {
                    // The saved flag shows the validation screen only once until onOrderStatus
                    // clears it. Polling stops while the screen is open, but the listener stays
                    // registered.
                    if (stateHandle.get<Boolean>(KEY_VALIDATE_IN_PROGRESS) != true) {
                        stateHandle[KEY_VALIDATE_IN_PROGRESS] = true
                        pollingManager.stopPolling()
                        subscribeToPaymentResults()
                        router.showValidate(orderBuilder.orderId)
                    }
                }

                StatusOrder.StationCanceled,
                StatusOrder.ErrorCreate,
                StatusOrder.UserCanceled,
                StatusOrder.ErrorPayment -> {
                    Analytics.track(
                        Constants.Event.NewFlow.rawValue,
                        mapOf("PaymentError" to orderBuilder.orderId),
                    )
                    // Analytics gets the PaymentError event, then the order is cancelled with the
                    // response status and description.
                    didCanceled(orderStatus = response.status, description = response.description)
                }

                StatusOrder.Fueling,
                StatusOrder.WaitingRefueling -> {
                    stopPolling()
                    // The fueling event is reported once per order
                    val context = orderLogger.context
                    // Two guards apply: the in-memory flag on the builder, and the last order id
                    // kept in SharedPreferences. For example, after a restart the same order id
                    // matches the stored one, so the event is not sent again.
                    if (!orderBuilder.sendFuelingEvent) {
                        val orderId = orderBuilder.orderId
                        if (orderId.isNotEmpty()) {
                            val sharedPreferences = context.getSharedPreferences(Analytics::class.java.simpleName, 0)
                            if (orderId != sharedPreferences.getString("fueling_id_oder", null)) {
                                orderBuilder.sendFuelingEvent = true
                                Analytics.track(Constants.Event.OrderFueling, LinkedHashMap(), orderBuilder)
                                sharedPreferences.edit().putString("fueling_id_oder", orderId).apply()
                            }
                        }
                    }
                    // The Fueling state is shown only when a created order is saved. The 1-second
                    // delay lets it show before the flow closes.
                    fuelingOrder?.let { fuelingOrder ->
                        userCanceled.value = false
                        fuelingTracker.track(orderBuilder.orderId, Constants.RefuelType.Pre)
                        val state = PayingViewState.Fueling(
                            fuelingOrder,
                            orderBuilder.offer
                        )
                        viewState.value = state
                        eventChannel.send(state)
                        delay(1000L)
                    }
                    finishIfElectroStation()
                }

                StatusOrder.Completed -> {
                    stopPolling()
                    userCanceled.value = false
                    // The Completed state and the close are emitted only when the response carries
                    // the order and the station id is not blank. Polling has stopped in either
                    // case.
                    response.order?.let { order ->
                        orderBuilder.stationId?.takeIf { it.isNotBlank() }?.let { stationId ->
                            fuelingTracker.track(orderBuilder.orderId, Constants.RefuelType.Post)
                            val completedState = PayingViewState.Completed(
                                orderBuilder.orderId,
                                order,
                                stationId,
                                orderBuilder.offer
                            )
                            viewState.value = completedState
                            eventChannel.send(completedState)
                            delay(1000L)
                            router.navigate(CloseFlow(null))
                        }
                    }
                }

                // An expired order ends like a cancellation but shows an Error state, and the flow
                // closes after 1 second instead of 3.
                StatusOrder.Expire -> {
                    val status = response.status
                    val description = response.description
                    onOrderStatus(status, description)
                    val errorState = PayingViewState.Error(
                        orderBuilder.orderId,
                        status,
                        description
                    )
                    viewState.value = errorState
                    viewModelScope.launch {
                        eventChannel.send(errorState)
                        delay(1000L)
                        router.navigate(CloseFlow(null))
                    }
                }

                else -> Unit
            }
        }
    }

    /**
     * Always closes the flow. Only an electro-station order refreshes the session first.
     */
    private fun finishIfElectroStation() {
        val isElectro = orderBuilder.station?.objectType == ObjectType.ElectroStation.rawValue
        if (isElectro) sessionService.refreshSession()
        router.navigate(CloseFlow(null))
    }

    /**
     * Builds PayingViewModel with the SavedStateHandle supplied by the owner. No default arguments
     * are passed, so the handle starts with only restored values.
     */
    class PayingViewModelFactory(
        owner: PayingFragmentDialog,
        private val router: Router,
        private val orderBuilder: OrderBuilder,
        private val orderLogger: OrderLogger,
        private val sessionService: SessionManager,
        private val sdk: TankerSdk,
        private val orderInteractor: OrderInteractor,
        private val masterPass: MasterPassManager,
        private val pollingManager: StationPollingManager,
        private val account: TankerSdkAccount,
        private val externalData: ExternalEnvironmentData,
        private val trustTokenAllowed: Boolean,
        private val iDramManager: IDramManager,
        private val toastManager: ToastManager,
        private val sbpBankSelector: SbpBankSelector?
    ) : AbstractSavedStateViewModelFactory(owner, null) {
        /**
         * The key and modelClass are ignored, so the cast holds only when this factory is asked
         * for PayingViewModel.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
            return PayingViewModel(
                handle,
                router,
                orderBuilder,
                orderLogger,
                sessionService,
                sdk,
                orderInteractor,
                pollingManager,
                masterPass,
                account,
                externalData,
                trustTokenAllowed,
                iDramManager,
                toastManager,
                sbpBankSelector
            ) as T
        }
    }
}
