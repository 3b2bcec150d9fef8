/*
 * Drives the payment screen of a refuel order. On creation it either starts a MasterPass purchase,
 * resumes polling for a restored or session-held order, creates a new order, or cancels at once.
 * Once polling runs, StationPollingManager calls pollingResponse, which maps each StatusOrder onto
 * LiveData for the view, onto PaymentEventBus and onto router actions such as SBP payment or
 * validation. SavedStateHandle keeps the created order, trust token, retry flag, validation flag
 * and purchase result, so a recreated instance does not repeat those steps. Canceled, error,
 * completed and fueling outcomes publish their state and end with router.finishFlow after a short
 * delay.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.paying

import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.yandex.payment.sdk.core.data.PaymentKitError

import ru.elranor.android.sdk.navigator.di.SdkComponent

import flowlogging.NewFlowLogger

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import navigation.PayingResult

import observable.SbpBankObserver
import observable.SbpBankSource

import orderstatus.StatusOrderLogger

import paymentflow.PayingRouter
import paymentflow.PaymentEventBus
import paymentflow.PaymentState

import polling.PaymentPresenter

import results.Subscription

import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.data.network.station.PollingSource
import ru.elranor.android.sdk.navigator.data.network.station.StationPollingManager
import ru.elranor.android.sdk.navigator.models.data.ExternalEnvironmentData
import ru.elranor.android.sdk.navigator.models.data.MasterPass
import ru.elranor.android.sdk.navigator.models.data.ObjectType
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.models.response.PollingResponse
import ru.elranor.android.sdk.navigator.services.session.SessionService
import ru.elranor.android.sdk.navigator.view.views.fueling.dto.FuelingOrder
import ru.elranor.viewmodel.BaseViewModel

import sdkservices.Analytics
import sdkservices.MasterPassManager

/**
 * Implements PaymentPresenter so the polling manager can deliver responses to it. It subscribes in
 * init and unsubscribes through stopPolling.
 */
internal class PayingViewModel(
    private val handle: SavedStateHandle,
    private val router: PayingRouter,
    private val orderBuilder: OrderBuilder,
    private val statusOrderLogger: StatusOrderLogger,
    private val sessionService: SessionService,
    private val sdk: TankerSdk,
    private val orderInteractor: OrderInteractor,
    private val pollingManager: StationPollingManager,
    private val masterPass: MasterPassManager,
    private val account: TankerSdkAccount,
    private val externalData: ExternalEnvironmentData,
    private val sbpBankSelectedObserver: SbpBankSource<String>,
    private val allowTrustPayment: Boolean
) : BaseViewModel(), PaymentPresenter {

    /**
     * Held so that subscribeToResults and onCleared can drop the previous listener, either before
     * registering a new one or on teardown.
     */
    private var sbpPaymentResultSubscription: Subscription? = null
    private var validateResultSubscription: Subscription? = null

    private val flowLogger = NewFlowLogger
    private val flowEvents = PaymentEventBus

    /**
     * Forwards each bank name picked by the user to the API for the current order id. Failures are
     * swallowed by runCatching. It is registered in init and removed in onCleared.
     */
    private var sbpSelectedObserver = SbpBankObserver<String> { bankName ->
        viewModelScope.launch {
            runCatching {
                orderInteractor.api.setSbpBankName(orderBuilder.orderId, bankName)
            }
        }
    }

    /**
     * viewState starts as Loading and moves to Canceled, Error, Completed or Fueling. barcodeData
     * pairs the barcode text with the station's optional fueling message.
     */
    val viewState = MutableLiveData<PaymentState>()
    val isProgressVisible = MutableLiveData<Boolean>()
    val cancelEnabled = MutableLiveData<Boolean>()
    val retrySbpEnabled = MutableLiveData<Boolean>()
    val barcodeData = MutableLiveData<Pair<String, String?>>()

    /**
     * Read from SavedStateHandle on each access. It is non-null only after makeOrder has
     * succeeded, in this instance or an earlier one.
     */
    private val fuelingOrder
        get() = handle.get<FuelingOrder>(KEY_ORDER)

    /**
     * Listeners and subscriptions are registered before the branches below, so they are in place
     * before any purchase or polling can start.
     */
    init {
        viewState.value = PaymentState.Loading(orderBuilder.orderId)
        isProgressVisible.value = false
        cancelEnabled.value = true
        retrySbpEnabled.value = false

        Analytics.reportEvent(
            Constants.Event.NewFlow.rawValue,
            mapOf(Constants.NewFlowEvents.PaymentProcessScreen.name to orderBuilder.orderId)
        )

        sbpBankSelectedObserver.subscribe(sbpSelectedObserver)
        flowEvents.send(PaymentState.Loading(orderBuilder.orderId))
        subscribeToMasterPassVerify()
        subscribeToResults()

        pollingManager.subscribe(this)

        // Restores the retry flag after recreation; it is false when never set.
        retrySbpEnabled.value = handle.get<Boolean>(KEY_RETRY_SBP_ENABLED) ?: false

        // Branches are checked in order: a MasterPass billing type wins, then a restored order,
        // then an active session, then a new order if offer and payment are both set. With none of
        // these, the flow cancels as a creation error.
        if (orderBuilder.isMasterMassBillingType()) {
            // The purchase is skipped when a result is already in the handle, so recreation does
            // not start a second purchase.
            if (handle.get<Any>(KEY_MASTER_PASS_PURCHASE) == null) {
                makeMasterPassPurchase()
            }
        } else if (fuelingOrder != null) {
            pollingManager.start(fuelingOrder!!.orderId)
        } else if (sessionService.hasActiveSession()) {
            pollingManager.start(orderBuilder.orderId)
        } else if (orderBuilder.offer != null && orderBuilder.payment != null) {
            makeOrder()
        } else {
            didCanceled(StatusOrder.ErrorCreate)
        }
    }

    /**
     * Tears down everything init set up, and detaches from the session's background callback and
     * job.
     */
    override fun onCleared() {
        sbpBankSelectedObserver.unsubscribe(sbpSelectedObserver)
        stopPolling()
        sessionService.onBackgroundMode = null
        sessionService.job?.cancel(null)
        sessionService.job?.cancel(null)
        sessionService.job = null

        validateResultSubscription?.unsubscribe()
        sbpPaymentResultSubscription?.unsubscribe()
        super.onCleared()
    }

    override fun onPollingStopped() {
    }

    /**
     * Unsubscribing as well as stopping is what separates this from the UserCheck branch, which
     * only stops polling and keeps the subscription.
     */
    fun stopPolling() {
        pollingManager.unsubscribe(this)
        pollingManager.stop()
    }

    /**
     * The cancel button is disabled before the request. It is re-enabled only on a failure that is
     * not a cancellation; on success it stays disabled.
     */
    fun cancelOrder() {
        viewModelScope.launch {
            runCatching {
                cancelEnabled.value = false
                setRetrySbpEnabled(false)
                orderInteractor.cancelOrder(orderBuilder.orderId)
            }.onFailure {
                if (it !is CancellationException) {
                    cancelEnabled.value = true
                }
            }
        }
    }

    /**
     * Reports the SBP error kind to the API, using the unknown kind when error is null.
     */
    fun onSbpError(error: PaymentKitError?) {
        viewModelScope.launch {
            runCatching {
                // Retries up to three times, then gives up with the last failure
                var attempt = 0
                while (true) {
                    val failure = runCatching {
                        orderInteractor.api.setSbpError(
                            orderBuilder.orderId,
                            (error?.kind ?: PaymentKitError.Kind.unknown).name
                        )
                    }.exceptionOrNull() ?: break
                    // The call runs at most four times: the first try plus three retries. The last
                    // failure is rethrown and then absorbed by the outer runCatching.
                    if (attempt >= 3) {
                        throw failure
                    }
                    attempt++
                }
            }
        }
    }

    /**
     * Resets order state, shows Canceled, publishes it on the event bus, and closes the flow after
     * 3000 ms.
     */
    fun didCanceled(
        status: StatusOrder,
        statusDescription: String? = null
    ) {
        resetOrderState(status, statusDescription)

        val state = PaymentState.Canceled(orderBuilder.orderId, statusDescription)
        viewState.value = state

        viewModelScope.launch {
            flowEvents.send(state)
            delay(3000)
            router.finishFlow(PayingResult(null))
        }
    }

    /**
     * Used only for Expire. Unlike didCanceled, it carries the StatusOrder in the state and waits
     * 1000 ms instead of 3000 ms.
     */
    private fun didError(status: StatusOrder, statusDescription: String?) {
        resetOrderState(status, statusDescription)

        val errorStatus = PaymentState.Error(orderBuilder.orderId, status, statusDescription)
        viewState.value = errorStatus

        viewModelScope.launch {
            flowEvents.send(errorStatus)
            delay(1_000)
            router.finishFlow(PayingResult(null))
        }
    }

    /**
     * The result is saved to the handle whatever its kind, which is what stops init from repeating
     * the purchase. Success stores the token and creates the order. Verify re-subscribes for the
     * verification result and opens the verification screen. A failure that is not a cancellation
     * cancels the flow.
     */
    private fun makeMasterPassPurchase() {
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
                        router.openMasterPassVerification(orderBuilder.masterPassUserPhone, result.type)
                    }
                    else -> {
                    }
                }
                handle[KEY_MASTER_PASS_PURCHASE] = result
            }.onFailure {
                if (it !is CancellationException) {
                    didCanceled(StatusOrder.ErrorCreate)
                }
            }
        }
    }

    /**
     * Stores the created order in the handle, which later feeds fuelingOrder and the restore
     * branch in init. It then starts a session and polling for the new order's id.
     */
    fun makeOrder() {
        Analytics.reportOrderEvent(Constants.Event.Preorder, LinkedHashMap(), orderBuilder)

        viewModelScope.launch {
            runCatching {
                // Before the order is created, any job left on the SDK component's session service
                // is cancelled. This step is skipped when TankerSdk has no context.
                if (TankerSdk.context != null) {
                    val session = (sdk.component() as SdkComponent).sessionService
                    session.job?.cancel(null)
                    session.job = null
                }
                orderInteractor.makeOrder(orderBuilder)
            }.onSuccess { order ->
                handle[KEY_ORDER] = order
                sessionService.startSession(order.orderId)
                pollingManager.start(order.orderId)
            }.onFailure {
                if (it !is CancellationException) {
                    // A debt error opens the debt screen and still cancels this flow.
                    if (it is PreOrderException.DebtError) {
                        router.openDebt(account, externalData)
                    }
                    didCanceled(StatusOrder.ErrorCreate)
                }
            }
        }
    }

    /**
     * Clears the validation flag and trust token so a later UserCheck or token can be acted on
     * again. It also hides progress before logging the final status.
     */
    fun resetOrderState(status: StatusOrder, statusDescription: String?) {
        stopPolling()
        sessionService.finishSession()

        handle[KEY_VALIDATE_IN_PROGRESS] = false
        handle[KEY_TRUST_PURCHASE_TOKEN] = null
        isProgressVisible.value = false

        statusOrderLogger.logStatus(status, orderBuilder, statusDescription)
    }

    /**
     * Writes the value to both the handle and the LiveData, so it survives recreation and is read
     * back in init.
     */
    fun setRetrySbpEnabled(value: Boolean) {
        handle[KEY_RETRY_SBP_ENABLED] = value
        retrySbpEnabled.value = value
    }

    /**
     * Drops earlier subscriptions before registering new ones. Repeated calls from init,
     * payWithToken and UserCheck therefore hold at most one of each.
     */
    fun subscribeToResults() {
        sbpPaymentResultSubscription?.unsubscribe()
        validateResultSubscription?.unsubscribe()

        sbpPaymentResultSubscription = TankerSdk.paymentSessionFactory.setResultListener("SBP_PAYMENT_RESULT") { }

        validateResultSubscription = router.setResultListener("VALIDATE_RESULT") {}
    }

    /**
     * A token from verification becomes the payment token and triggers makeOrder; a failed
     * verification cancels as a creation error.
     */
    private fun subscribeToMasterPassVerify() {
        masterPass.subscribeToResults { result: Result<String> ->
            result.onSuccess { token ->
                orderBuilder.masterPassPaymentToken = token
                makeOrder()
            }.onFailure {
                didCanceled(StatusOrder.ErrorCreate)
            }
        }
    }

    /**
     * The last argument to openSbpPayment is true only when the payment id is new_sbp_token; for
     * sbp_qr it is false.
     */
    fun payWithToken(token: String) {
        subscribeToResults()
        router.openSbpPayment(
            account,
            token,
            orderBuilder.payment?.id == "new_sbp_token"
        )
    }

    /**
     * Runs in viewModelScope so that the terminal branches can delay before finishing the flow.
     */
    override fun pollingResponse(response: PollingResponse, source: PollingSource) {
        viewModelScope.launch {
            // Progress is shown only when isUserCanceled is exactly true; null and false both hide
            // it.
            if (isProgressVisible.value != response.isUserCanceled) {
                isProgressVisible.value = response.isUserCanceled == true
            }

            // Every response first resets the view to Loading with its description, and the
            // branches below may replace it.
            viewState.value = PaymentState.Loading(orderBuilder.orderId, response.description)

            when (response.data?.status) {
                StatusOrder.ErrorCreate,
                StatusOrder.ErrorPayment,
                StatusOrder.StationCanceled,
                StatusOrder.UserCanceled -> {
                    Analytics.reportEvent(
                        Constants.Event.NewFlow.rawValue,
                        mapOf("PaymentError" to orderBuilder.orderId)
                    )
                    didCanceled(response.status, response.description)
                }
                StatusOrder.Expire -> {
                    didError(response.status, response.description)
                }
                StatusOrder.PaymentInProgress,
                StatusOrder.AcceptOrder -> {
                    // A token is used only when none is stored yet and allowTrustPayment is false.
                    // For example, after sbp_qr has stored a token, a second poll carrying a token
                    // yields null and does nothing.
                    response.trustPurchaseToken?.let { token ->
                        val trustPurchaseToken = when {
                            handle.get<String>(KEY_TRUST_PURCHASE_TOKEN) == null && allowTrustPayment.not() -> token
                            else -> null
                        }
                        if (trustPurchaseToken != null) {
                            setRetrySbpEnabled(response.retrySbpEnabled ?: false)

                            isProgressVisible.value = response.isUserCanceled ?: false

                            // The token is stored before opening payment, which keeps later polls
                            // from reopening the payment screen. Other payment ids open nothing.
                            when (orderBuilder.payment?.id) {
                                "sbp_qr",
                                "new_sbp_token" -> {
                                    handle[KEY_TRUST_PURCHASE_TOKEN] = trustPurchaseToken
                                    payWithToken(trustPurchaseToken)
                                }
                            }
                        }
                    }
                    // Blank barcodes are ignored, so an empty string never replaces an earlier
                    // barcode.
                    response.barcode?.let { barcode ->
                        if (barcode.isNotBlank()) {
                            val fuelingMessage = orderBuilder.stationInfo?.fuelingMessage
                            barcodeData.value = barcode to fuelingMessage
                        }
                    }
                }
                StatusOrder.UserCheck -> {
                    // The flag prevents validation from opening on every UserCheck poll. Polling
                    // is only stopped, not unsubscribed, and the flag is cleared in
                    // resetOrderState.
                    val isInProgress = handle.get<Boolean>(KEY_VALIDATE_IN_PROGRESS)
                    if (isInProgress != true) {
                        handle[KEY_VALIDATE_IN_PROGRESS] = true
                        pollingManager.stop()

                        subscribeToResults()

                        router.openValidation(orderBuilder.orderId)
                    }
                }
                // The completed state needs both an order in the response and a non-blank station
                // id. If either is missing, polling stops and progress is hidden, but the flow is
                // not finished here.
                StatusOrder.Completed -> {
                    stopPolling()
                    isProgressVisible.value = false

                    response.order?.let { order ->
                        orderBuilder.stationId?.takeIf { it.isNotBlank() }?.let { stationId ->
                            flowLogger.reportRefuelType(orderBuilder.orderId, Constants.RefuelType.Post)

                            val completedState = PaymentState.Completed(
                                orderBuilder.orderId,
                                order,
                                stationId,
                                orderBuilder.offer
                            )
                            viewState.value = completedState
                            flowEvents.send(completedState)
                            delay(1_000)
                            router.finishFlow(PayingResult(null))
                        }
                    }
                }
                StatusOrder.Fueling,
                StatusOrder.WaitingRefueling -> {
                    stopPolling()

                    // The fueling event is reported once per order id
                    val context = statusOrderLogger.context
                    // Two checks guard the event: the in-memory sendFuelingEvent flag and the last
                    // order id saved in shared preferences. For example, if the stored id equals
                    // the current order id, no event is sent, even in a new instance. An empty
                    // order id never reports.
                    if (!orderBuilder.sendFuelingEvent) {
                        val orderId = orderBuilder.orderId
                        if (orderId.isNotEmpty()) {
                            val sharedPreferences =
                                context.getSharedPreferences(Analytics::class.java.simpleName, 0)
                            if (orderId != sharedPreferences.getString("fueling_id_oder", null)) {
                                orderBuilder.sendFuelingEvent = true
                                Analytics.reportOrderEvent(Constants.Event.OrderFueling, LinkedHashMap(), orderBuilder)
                                sharedPreferences.edit().putString("fueling_id_oder", orderId).apply()
                            }
                        }
                    }

                    // Only an order restored from the handle produces the Fueling state; without
                    // one, the flow finishes without showing it.
                    fuelingOrder?.let {
                        isProgressVisible.value = false
                        flowLogger.reportRefuelType(orderBuilder.orderId, Constants.RefuelType.Pre)

                        val fuelingState = PaymentState.Fueling(it, orderBuilder.offer)
                        viewState.value = fuelingState
                        flowEvents.send(fuelingState)
                        delay(1_000)
                    }

                    // For an electric charging station, the session is also ended before leaving.
                    if (orderBuilder.station?.objectType == ObjectType.ElectroStation.rawValue) {
                        sessionService.finishSession()
                    }
                    router.finishFlow(PayingResult(null))
                }
                else -> {
                }
            }
        }
    }

    /**
     * Passes the SavedStateHandle supplied by the saved-state factory into the view model. With
     * null default arguments, a fresh owner's handle starts empty.
     */
    class Factory(
        owner: PayingFragmentDialog,
        private val router: PayingRouter,
        private val orderBuilder: OrderBuilder,
        private val statusOrderLogger: StatusOrderLogger,
        private val sessionService: SessionService,
        private val sdk: TankerSdk,
        private val orderInteractor: OrderInteractor,
        private val masterPass: MasterPassManager,
        private val pollingManager: StationPollingManager,
        private val account: TankerSdkAccount,
        private val externalData: ExternalEnvironmentData,
        private val sbpBankSelectedObserver: SbpBankSource<String>,
        private val allowTrustPayment: Boolean
    ) : AbstractSavedStateViewModelFactory(owner, null) {
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            // Returns a PayingViewModel whatever modelClass is requested; the cast is unchecked.
            return PayingViewModel(
                handle,
                router,
                orderBuilder,
                statusOrderLogger,
                sessionService,
                sdk,
                orderInteractor,
                pollingManager,
                masterPass,
                account,
                externalData,
                sbpBankSelectedObserver,
                allowTrustPayment
            ) as T
        }
    }

    /**
     * Keys into SavedStateHandle. A value under KEY_MASTER_PASS_PURCHASE or KEY_ORDER changes
     * which branch init takes after recreation.
     */
    companion object {
        private const val KEY_ORDER = "KEY_ORDER"
        private const val KEY_TRUST_PURCHASE_TOKEN = "KEY_TRUST_PURCHASE_TOKEN"
        private const val KEY_RETRY_SBP_ENABLED = "KEY_RETRY_SBP_ENABLED"
        private const val KEY_VALIDATE_IN_PROGRESS = "KEY_VALIDATE_IN_PROGRESS"
        private const val KEY_MASTER_PASS_PURCHASE = "KEY_MASTER_PASS_PURCHASE"
    }
}
