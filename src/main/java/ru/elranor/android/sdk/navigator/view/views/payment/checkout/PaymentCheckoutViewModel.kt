/*
 * Drives a payment checkout screen. It asks the repository for a checkout built from the current
 * order, saves parts of the answer in the saved-state handle and the order builder, and publishes
 * them through LiveData for the view. All loads go through launchLoad, which cancels the load
 * still running so that only the newest response updates state. Each caller passes its own
 * onSuccess step. Results from screens opened through the router come back to listeners that
 * registerRouterResults creates again before each navigation and that onCleared disposes.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.checkout

import com.github.terrakok.cicerone.ResultListenerHandler
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import ru.elranor.android.sdk.navigator.di.SdkComponent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.domain.managers.LongDistanceManager
import paymentrouting.Router
import navigation.GooglePayToken
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.Constants.Event
import ru.elranor.android.sdk.navigator.Constants.EventKey
import ru.elranor.android.sdk.navigator.Constants.PaymentCheckoutEvent
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.api.TankerHomeDataProviderImpl
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.data.network.exception.PaymentCheckoutColumnFreeException
import ru.elranor.android.sdk.navigator.data.repository.PaymentCheckoutRepository
import ru.elranor.android.sdk.navigator.models.data.CorporationKind
import ru.elranor.android.sdk.navigator.models.data.ExternalEnvironmentData
import ru.elranor.android.sdk.navigator.models.data.HelpNearby
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.data.PaymentCheckout
import ru.elranor.android.sdk.navigator.models.data.Refueller
import ru.elranor.android.sdk.navigator.models.data.Split
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.SessionState
import ru.elranor.android.sdk.navigator.view.views.payment.google.GooglePayRequestManager
import ru.elranor.utils.extensions.asSafeFlow
import ru.elranor.voicehints.UrlVoiceHintsManagerImpl
import ru.elranor.voicehints.VoiceHintManager
import ru.elranor.voicehints.VoicedViewModel
import items.CheckableTipItem
import util.buildTipsItems
import ru.elranor.android.sdk.navigator.analytics.Analytics

/**
 * The order builder is passed to the router when payment selection or the order screen opens, so
 * the offer, payment, split and tip fields written here go with it.
 */
internal class PaymentCheckoutViewModel(
    val savedStateHandle: SavedStateHandle,
    val router: Router,
    val orderBuilder: OrderBuilder,
    private val tankerSdk: TankerSdk,
    val account: TankerSdkAccount,
    private val repository: PaymentCheckoutRepository,
    private val googlePayRequestManager: GooglePayRequestManager,
    private val prefStorage: SettingsPreferenceStorage,
    private val externalEnvironmentData: ExternalEnvironmentData,
    private val contextProvider: ContextProvider,
    private val longDistanceManager: LongDistanceManager,
    override val voiceHintsManager: UrlVoiceHintsManagerImpl,
    homeDataProvider: TankerHomeDataProviderImpl = (TankerSdk.sdkComponent as SdkComponent).homeDataProvider,
) : VoicedViewModel() {

    /**
     * True when the user chose to spend the plus balance. It is sent as giftUsed in every checkout
     * request, picks the plus title, and is reset to false when a checkout comes back without a
     * plus block.
     */
    private var isBalance: Boolean = false

    /**
     * Router result handles. Each one is disposed before registerRouterResults subscribes again
     * and in onCleared, so at most one listener is kept per result key.
     */
    private var recipientResultCancellable: ResultListenerHandler? = null
    private var vehicleResultCancellable: ResultListenerHandler? = null
    /**
     * Plus block of the latest successful checkout, read by updatePlusTitle.
     */
    private var plus: PaymentCheckout.Plus? = null
    private var paymentResultCancellable: ResultListenerHandler? = null
    /**
     * Loyalty block of the latest successful checkout. It can be read from outside but is written
     * only by launchLoad.
     */
    var loyalty: PaymentCheckout.Loyalty? = null
        private set
    private var webResultCancellable: ResultListenerHandler? = null
    /**
     * Voice-hint URL last handled. The checkout hint plays again only when this URL changes or the
     * screen is not yet showing content.
     */
    private var lastHintsSource: String? = null
    private var helpNearbyResultCancellable: ResultListenerHandler? = null
    private var taxiProResultCancellable: ResultListenerHandler? = null
    private var tipsResultCancellable: ResultListenerHandler? = null
    private var longDistanceResultCancellable: ResultListenerHandler? = null
    /**
     * The load coroutine currently running, if any. launchLoad cancels it before starting a new
     * one.
     */
    private var loadJob: Job? = null

    val analytics = Analytics
    val paymentLive = MutableLiveData<Payment>()
    val stateLive = MutableLiveData<SessionState>()
    val loadingLive = MutableLiveData<Boolean>()
    val plusTitleLive = MutableLiveData<String>()
    val splitEnabledLive = MutableLiveData<Boolean>()
    val splitDayLive = MutableLiveData<Split.DayItem>()
    val lockButtonLive = MutableLiveData<PaymentCheckout.LockButton>()
    val helpNearbyLive = MutableLiveData<HelpNearby>()

    /**
     * Read from the saved-state handle on every access, so any read after setTipsState sees the
     * new value. Null means tips are off or not yet set up.
     */
    private val tipsState: CheckoutTipsState?
        get() = savedStateHandle.get<CheckoutTipsState>(KEY_TIPS_STATE)

    val tipsItemsLive = MutableLiveData<List<CheckableTipItem>>()
    val tipsStateLive = MutableLiveData<CheckoutTipsState>()

    /**
     * Restores split, selected day, lock button and tips from saved state before the first load,
     * so a recreated screen shows the earlier choices while it loads.
     */
    init {
        homeDataProvider.also { viewDataProvider ->
            stateLive.value = SessionState.Loading
            splitEnabledLive.value = savedStateHandle.get<Boolean>(KEY_SPLIT_ENABLED) ?: false
            splitDayLive.value = savedStateHandle.get<Split.DayItem>(KEY_SPLIT_SELECTED_DAY)
            lockButtonLive.value = savedStateHandle.get<PaymentCheckout.LockButton>(KEY_LOCK_BUTTON)
            tipsStateLive.value = tipsState

            analytics.reportCheckoutEvent(
                event = PaymentCheckoutEvent.Show,
                orderId = orderBuilder.orderId,
            )
            registerRouterResults()
            // A Google Pay token is stored as the payment id, together with its card network. Then
            // the checkout closes and the order screen opens. Only successful results are handled
            // here.
            googlePayRequestManager.paymentResults.onEach { result ->
                result.onSuccess { token ->
                    val it = token as GooglePayToken
                    orderBuilder.payment?.id = it.token
                    orderBuilder.googlePayNetwork = it.network
                    router.goBack()
                    router.openOrder(orderBuilder)
                }
            }.asSafeFlow().launchIn(viewModelScope)
            // Each loyalty-card emission triggers a full reload. Because launchLoad cancels the
            // previous job, a quick burst of emissions leaves only the last load to finish.
            viewDataProvider.getLoyaltyCards()
                .onEach { reload() }
                .launchIn(viewModelScope)

            // On first creation nothing is saved under KEY_TIPS_SETTINGS, so this returns at once.
            // After recreation it rebuilds the tips row from saved state before the reload below.
            updateTipsList()
            reload()
        }
    }

    /**
     * Disposing the listeners stops the router from calling back into a view model that has been
     * cleared.
     */
    override fun onCleared() {
        vehicleResultCancellable?.dispose()
        paymentResultCancellable?.dispose()
        recipientResultCancellable?.dispose()
        webResultCancellable?.dispose()
        helpNearbyResultCancellable?.dispose()
        taxiProResultCancellable?.dispose()
        tipsResultCancellable?.dispose()
        longDistanceResultCancellable?.dispose()
        super.onCleared()
    }

    /**
     * Runs requestCheckout in viewModelScope. onStart runs inside the same runCatching, so a
     * failure there also becomes an error state. On success, tips, lock button, help-nearby and
     * loyalty are stored first, then onSuccess runs, then voice hints, and content is published
     * last.
     */
    private fun launchLoad(
        onStart: () -> Unit = {},
        onSuccess: (PaymentCheckout) -> Unit,
    ) {
        // Cancels the earlier load so a slower, older response cannot overwrite a newer one. Since
        // runCatching also catches the cancellation, the cancelled job skips it in the failure
        // branch below.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val result = runCatching {
                // loadingLive is false while a request runs and is set back to true when the job
                // ends, whether the load succeeded or failed.
                loadingLive.value = false
                onStart()
                requestCheckout()
            }
            result.getOrNull()?.also { checkout ->
                if (checkout.plus == null) {
                    isBalance = false
                }
                plus = checkout.plus
                val tipsSettings = checkout.tips
                // Saved so that updateTipsList can build the tips row from it, including after
                // recreation.
                savedStateHandle[KEY_TIPS_SETTINGS] = tipsSettings

                checkout.lockButton.also {
                    savedStateHandle[KEY_LOCK_BUTTON] = it
                    lockButtonLive.value = it
                }

                // Help nearby is published only when isAvailable is true. Otherwise null is
                // stored, which clears any earlier value.
                checkout.helpNearby
                    ?.takeIf { it.isAvailable == true }
                    .also {
                        savedStateHandle.set(KEY_HELP_NEARBY, it)
                        helpNearbyLive.value = it
                    }

                loyalty = checkout.loyalty

                val items = tipsSettings?.items ?: emptyList()
                val disable = checkout.refullerDisable
                // Tips stay on only when the checkout has a tips block and refullerDisable is not
                // true. Otherwise setTipsState(null) clears the tip state and the tip fields in
                // the order builder.
                if (disable != true && checkout.tips != null) {
                    // Tip state is created only once, when none exists yet and the server offered
                    // items. An existing state keeps the user's choice across reloads and
                    // recreation.
                    if (tipsState == null && items.isNotEmpty()) {
                        val settingsTipsAmount = prefStorage.getTipsAmount()
                        val tipsItems = ArrayList(items)
                        // Sorted ascending by value. This copy is what the tips row is later built
                        // from.
                        tipsItems.sortBy { it.value }

                        val isCupMode = checkout.cupMode == true
                        // A refueller counts as available only when exactly one is listed.
                        val availableRefueller = checkout.refullers
                            ?.takeIf { it.size == 1 }
                            ?.single()

                        // That refueller is preselected only when a positive tip amount was saved
                        // earlier.
                        val preselectedRefuller = availableRefueller
                            ?.takeIf { settingsTipsAmount > 0.0 }

                        // For example, with 100.0 saved and a single refueller, the amount is
                        // 100.0 and the recipient is that refueller. With two refuellers and no
                        // cup mode, the amount is 0.0 and the recipient is null. In cup mode the
                        // saved amount is kept even without a recipient.
                        val lockedAmount = settingsTipsAmount.takeIf {
                            isCupMode || availableRefueller != null
                        } ?: 0.0

                        setTipsState(
                            CheckoutTipsState(
                                isCupMode = isCupMode,
                                amount = lockedAmount,
                                recipient = preselectedRefuller,
                                tipsList = tipsItems,
                            ),
                        )
                        updateTipsList()
                    }
                } else {
                    setTipsState(null)
                }
                // Runs before voice hints and before content is published, so stateLive still
                // holds its previous value during this call and during the hint check below.
                onSuccess.invoke(checkout)

                val hintsUrl = checkout.voiceHints?.hints?.get("payment_checkout")
                if (orderBuilder.hintsEnabled && orderBuilder.hintsEnabled && prefStorage.isHintsSoundOn()) {
                    // After reload, onStart has set Loading, so the hint plays again. Loads that
                    // do not change stateLive, such as those from setSplitEnabled, replay it only
                    // when the URL differs.
                    if (stateLive.value !is SessionState.ContentState || lastHintsSource != hintsUrl) {
                        lastHintsSource = hintsUrl
                        checkout.takeIf {
                            it.voiceHints?.hints != null
                        }?.also {
                            voiceHintsManager.setVoiceHints(it.voiceHints?.hints!!)
                            // A hints map without a checkout entry stops any hint that is playing
                            // instead of starting one.
                            if (hintsUrl != null) {
                                voiceHintsManager.playHint("payment_checkout")
                            } else {
                                voiceHintsManager.stop()
                            }
                        }
                    }
                }

                // Published last, so the view sees content only after the order builder and tip
                // state are already updated.
                stateLive.value = SessionState.ContentState(content = checkout)
            }
            result.exceptionOrNull()?.also {
                if (it is CancellationException) return@also
                // A column-free error is handed to the router instead of being shown as an error
                // state.
                if (it is PaymentCheckoutColumnFreeException) {
                    router.onColumnFree()
                } else {
                    stateLive.value = SessionState.Error(it)
                }
            }
            loadingLive.value = true
        }
    }

    /**
     * The flag goes into saved state, where requestCheckout reads it, and into the order builder.
     * The reload does not replace the payment.
     */
    fun setSplitEnabled(enabled: Boolean) {
        savedStateHandle[KEY_SPLIT_ENABLED] = enabled
        splitEnabledLive.value = enabled
        orderBuilder.split = enabled

        launchLoad(onSuccess = {})
    }

    /** Spending the plus balance (rather than accumulating cashback) is asked of the server with the next checkout. */
    fun onPlusSwitch(state: PlusSwitcherView.State) {
        isBalance = state == PlusSwitcherView.State.Spend
        launchLoad(onSuccess = {
            setPayment(it)
            updatePlusTitle()
        })
    }

    /**
     * The day's value is sent to the server as the checkout comment string.
     */
    fun onDaySelected(day: Split.DayItem) {
        savedStateHandle[KEY_SPLIT_SELECTED_DAY] = day
        splitDayLive.value = day
        launchLoad(onSuccess = {})
    }

    /**
     * A B2B Go client payment with vehicles enabled and a non-blank id goes to vehicle selection
     * first. Its RESULT_VEHICLE_SELECTED listener then calls toPayment. Listeners are registered
     * before navigating so that the result is caught.
     */
    fun onPayClick() {
        orderBuilder.payment
            ?.takeIf { it.corporationKind == CorporationKind.B2BGoClient && it.enableVehicles == true }
            ?.id
            ?.takeIf { it.isNotBlank() }
            ?.also {
                analytics.reportCheckoutEvent(
                    event = PaymentCheckoutEvent.SelectVehicle,
                    orderId = orderBuilder.orderId,
                )
                registerRouterResults()
                router.selectVehicle(it)
                return
            }
        analytics.reportCheckoutEvent(PaymentCheckoutEvent.ClickPayment, orderBuilder.orderId)

        // Builds the payload CreateOrder, then the environment class's simple name, then the order
        // id, then the data. The data holds only the tip sum, refueller id and order cost that are
        // present.
        val orderId = orderBuilder.orderId
        val tipsValue = tipsState?.amount
        val refullerId = tipsState?.recipient?.id
        val orderCost = orderBuilder.offer?.sum
        val environment = externalEnvironmentData.environment
        val orderData = mutableMapOf<String, Any>()
        tipsValue?.also { orderData[EventKey.TipsSum.rawValue] = it.toDouble() }
        refullerId?.also { orderData[EventKey.RefuelerId.rawValue] = it }
        orderCost?.also { orderData[EventKey.OrderCost.rawValue] = it.toDouble() }
        analytics.reportEvent(
            event = Event.PaymentCheckout,
            params = mapOf(
                PaymentCheckoutEvent.CreateOrder.rawValue to mapOf(
                    environment.javaClass.simpleName to mapOf(orderId to orderData),
                ),
            )
        )

        // SBP payments send one more event carrying the order id.
        paymentLive.value?.takeIf { it.isSbp() }?.also {
            analytics.reportEvent(
                event = Event.SbpPayment.rawValue,
                params = mapOf(EventKey.OrderId.rawValue to orderBuilder.orderId)
            )
        }

        toPayment()
    }

    /**
     * Saves the amount as the default for future checkouts even when no tip state exists. In that
     * case copy yields null and the tips are cleared. Example: a value of 50 with no recipient and
     * no cup mode opens refueller selection. In cup mode it does not.
     */
    fun selectTipsValue(value: Double) {
        setTipsState(tipsState?.copy(amount = value))
        prefStorage.setTipsAmount(value)
        updateTipsList()
        launchLoad(onSuccess = ::setPayment)

        val hasTips = (tipsState?.amount ?: 0.0) > 0
        val couldOpenRefuellerList = tipsState?.isCupMode == true
        if (hasTips && (tipsState?.recipient == null && !couldOpenRefuellerList)) {
            selectRefueller()
        }
    }

    /**
     * onStart clears help nearby and shows Loading before the request. The service-fee event is
     * sent only when the fee has a cost.
     */
    fun reload() {
        launchLoad(
            onStart = {
                savedStateHandle.set<HelpNearby>(KEY_HELP_NEARBY, null)
                helpNearbyLive.value = null
                stateLive.value = SessionState.Loading
            },
            onSuccess = {
                setPayment(it)
                updatePlusTitle()
                it.serviceFee?.also { fee ->
                    fee.cost?.also {
                        analytics.reportCheckoutEvent(
                            event = PaymentCheckoutEvent.ShowServiceFee,
                            orderId = orderBuilder.orderId,
                        )
                    }
                }
            },
        )
    }

    /**
     * Reads the location provider before building the request. stationId must be set; if it is
     * null, this throws inside launchLoad and appears as an error state. Tips are truncated to an
     * integer, so 49.9 is sent as 49.
     */
    private suspend fun requestCheckout(): PaymentCheckout = tankerSdk
        .locationProvider()
        .let { locationInfo ->
            // A post-pay order is paid at what its pump fuelled: the offer that its polling set.
            val fuelled = orderBuilder.offer?.takeIf { orderBuilder.stationInfo?.postPayPolling == true }
            repository.getCheckout(
                orderId = orderBuilder.orderId,
                cardId = orderBuilder.column,
                orderType = fuelled?.orderType ?: orderBuilder.orderType,
                volume = fuelled?.orderVolume ?: orderBuilder.orderVolume,
                fuelType = fuelled?.fuel?.id ?: orderBuilder.productId,
                station = orderBuilder.stationId!!,
                promoCode = null,
                giftToken = orderBuilder.payment?.id,
                amount = null,
                liters = null,
                giftUsed = isBalance,
                sbpFee = null,
                tips = tipsState?.amount?.toInt(),
                preview = false,
                split = savedStateHandle.get<Boolean>(KEY_SPLIT_ENABLED) ?: false,
                comment = savedStateHandle.get<Split.DayItem>(KEY_SPLIT_SELECTED_DAY)?.value?.toString(),
            )
        }

    /**
     * Copies the server's offer and payment into the order builder and publishes the payment to
     * the view.
     */
    fun setPayment(checkout: PaymentCheckout) {
        orderBuilder.offer = checkout.offer
        orderBuilder.payment = checkout.payment
        paymentLive.value = checkout.payment
    }

    /**
     * The recipient id goes to the order builder as the tips phone only when the amount is
     * positive. With 0.0, or with no state, it is null.
     */
    private fun setTipsState(state: CheckoutTipsState?) {
        savedStateHandle[KEY_TIPS_STATE] = state
        orderBuilder.tipsRecipientPhone = state
            ?.takeIf { (it.amount ?: 0.0) > 0.0 }
            ?.recipient?.id
        orderBuilder.tipsValue = state?.amount
        tipsStateLive.value = state
    }

    /**
     * Returns without touching tipsItemsLive when no tips settings are saved. With no tip state or
     * an empty list, it publishes null. Items without a value are dropped before the row is built,
     * and the current amount marks the selected item.
     */
    private fun updateTipsList() {
        val settings = savedStateHandle.get<PaymentCheckout.TipsSettings>(KEY_TIPS_SETTINGS)
            ?: return

        val items = tipsState?.tipsList
            ?.takeIf { it.isNotEmpty() }
            ?.filter { it.value != null }
            ?.let {
                buildTipsItems(
                    items = it,
                    resourceProvider = contextProvider,
                    custom = settings.custom == true,
                    selectedTips = tipsState?.amount ?: 0.0
                )
            }

        tipsItemsLive.value = items
    }

    /**
     * Disposes every handle before subscribing again. Without this, each call before a navigation
     * would stack another listener on each key.
     */
    fun registerRouterResults() {
        vehicleResultCancellable?.dispose()
        paymentResultCancellable?.dispose()
        recipientResultCancellable?.dispose()
        webResultCancellable?.dispose()
        helpNearbyResultCancellable?.dispose()
        taxiProResultCancellable?.dispose()
        tipsResultCancellable?.dispose()
        longDistanceResultCancellable?.dispose()
        vehicleResultCancellable = router.subscribeResult(
            key = "RESULT_VEHICLE_SELECTED",
            listener = { toPayment() },
        )
        // The chosen payment is shown at once, then a load runs. Its setPayment replaces it with
        // the payment the server returns.
        paymentResultCancellable = router.subscribeResult(
            key = "RESULT_PAYMENT_SELECTED",
            listener = { data ->
                (data as? Payment)?.also { payment ->
                    orderBuilder.payment = payment
                    paymentLive.value = payment
                    launchLoad(onSuccess = ::setPayment)
                }
            }
        )
        // The contact is applied only when a tip state exists. Otherwise copy yields null and the
        // tips are cleared.
        recipientResultCancellable = router.subscribeResult(
            key = "RESULT_RECIPIENT_SET",
            listener = { data ->
                (data as? Refueller.Contact)?.also { contact ->
                    setTipsState(tipsState?.copy(recipient = contact))
                }
            }
        )
        webResultCancellable = router.subscribeResult(
            key = "ACTION_WEB_SCREEN_RESULT",
            listener = { reload() }
        )
        helpNearbyResultCancellable = router.subscribeResult(
            key = "RESULT_HELP_NEARBY_SCREEN",
            listener = { launchLoad(onSuccess = {}) }
        )
        taxiProResultCancellable = router.subscribeResult(
            key = "TAXI_PRO_SCREEN_RESULT",
            listener = { launchLoad(onSuccess = {}) }
        )
        // Only Double results are accepted. They go through selectTipsValue, which also saves the
        // amount and may open refueller selection.
        tipsResultCancellable = router.subscribeResult(
            key = "KEY_RESULT_TIPS_ENTERED",
            listener = { data ->
                (data as? Double)?.also { selectTipsValue(it) }
            }
        )
        longDistanceResultCancellable = router.subscribeResult(
            key = "LONG_DISTANCE_ACTION_RESULT",
            listener = { reload() }
        )
    }

    /**
     * Google Pay runs only when the offer sum is positive and the station has Google Pay settings.
     * The old token and network are cleared, and the new token comes back through paymentResults
     * in init. Failures of the request are caught here. With no payment, selection opens.
     * Otherwise the checkout closes and the order opens.
     */
    private fun toPayment() {
        if (orderBuilder.payment?.isGooglePay() == true) {
            orderBuilder.offer
                ?.sum
                ?.takeIf { it > 0.0 }
                ?.also { sum ->
                    orderBuilder.payment?.id = null
                    orderBuilder.googlePayNetwork = null
                    orderBuilder.stationInfo?.googlePay?.also { paymentInfo ->
                        viewModelScope.launch {
                            runCatching {
                                googlePayRequestManager.requestPayment(sum, settings = paymentInfo)
                            }
                        }
                    }
                }
        } else if (orderBuilder.payment == null) {
            registerRouterResults()
            router.openPaymentSelection(orderBuilder = orderBuilder)
        } else {
            router.goBack()
            router.openOrder(orderBuilder = orderBuilder, needOpenPaymentOnFailure = false)
        }
    }

    /**
     * Does nothing when the latest checkout had no plus block.
     */
    fun updatePlusTitle() {
        plus?.also {
            plusTitleLive.value = if (isBalance) it.balanceTitle else it.cashbackTitle
        }
    }

    /**
     * Opens refueller selection only when the station id is non-blank. Its result arrives on
     * RESULT_RECIPIENT_SET.
     */
    fun selectRefueller() {
        orderBuilder.stationId
            ?.takeIf { it.isNotBlank() }
            ?.also {
                analytics.reportCheckoutEvent(
                    event = PaymentCheckoutEvent.SelectRefueler,
                    orderId = orderBuilder.orderId,
                )
                registerRouterResults()
                router.selectRefueller(it)
            }
    }

    /**
     * Keys for values kept in the saved-state handle across process recreation.
     */
    companion object {

        private const val KEY_SPLIT_ENABLED: String = "KEY_SPLIT_ENABLED"
        private const val KEY_SPLIT_SELECTED_DAY: String = "KEY_SPLIT_SELECTED_DAY"
        private const val KEY_LOCK_BUTTON: String = "KEY_LOCK_BUTTON"
        private const val KEY_HELP_NEARBY: String = "KEY_HELP_NEARBY"
        private const val KEY_TIPS_STATE: String = "KEY_TIPS_STATE"
        private const val KEY_TIPS_SETTINGS: String = "KEY_TIPS_SETTINGS"
    }

    /**
     * Builds the view model with a SavedStateHandle from the dialog's saved-state registry, with
     * no default arguments. homeDataProvider falls back to the constructor's default.
     */
    class PaymentCheckoutViewModelFactory(
        owner: PaymentCheckoutFragmentDialog,
        private val router: Router,
        private val orderBuilder: OrderBuilder,
        private val tankerSdk: TankerSdk,
        private val account: TankerSdkAccount,
        private val repository: PaymentCheckoutRepository,
        private val googlePayRequestManager: GooglePayRequestManager,
        private val prefStorage: SettingsPreferenceStorage,
        private val externalEnvironmentData: ExternalEnvironmentData,
        private val contextProvider: ContextProvider,
        private val longDistanceManager: LongDistanceManager,
        private val voiceHintsManager: UrlVoiceHintsManagerImpl,
    ) : AbstractSavedStateViewModelFactory(owner, null) {

        /**
         * Returns a PaymentCheckoutViewModel cast to T, whatever modelClass is requested.
         */
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle,
        ): T = PaymentCheckoutViewModel(
            savedStateHandle = handle,
            router = router,
            orderBuilder = orderBuilder,
            tankerSdk = tankerSdk,
            account = account,
            repository = repository,
            googlePayRequestManager = googlePayRequestManager,
            prefStorage = prefStorage,
            externalEnvironmentData = externalEnvironmentData,
            contextProvider = contextProvider,
            longDistanceManager = longDistanceManager,
            voiceHintsManager = voiceHintsManager
        ) as T
    }

}
