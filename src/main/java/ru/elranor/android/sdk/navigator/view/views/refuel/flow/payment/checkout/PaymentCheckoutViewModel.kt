/*
 * Drives a payment checkout screen: it asks the repository for a checkout built from the shared
 * OrderBuilder, then pushes the result into LiveData for the view and writes offer and payment
 * back into the builder. Loads start at construction, on home data updates, and after split, tips
 * and router results. loadData cancels the previous job, so a newer load supersedes an older one.
 * Tips state, tips settings, split choice, lock button and help-nearby data are kept in the
 * SavedStateHandle under string keys, which makes the handle the state shared between methods.
 * Google Pay takes a separate path: proceedPayment requests a token, and the result flow collected
 * in init stores it and opens the payment flow.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.checkout

import android.text.TextUtils
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import navigation.PayingRouter
import results.Subscription
import mapping.mapToTipsItems
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.analytics.Analytics
import providers.ContextProvider
import storage.TipsStorage
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.api.TankerHomeDataProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.data.network.exception.PaymentCheckoutColumnFreeException
import ru.elranor.android.sdk.navigator.data.repository.PaymentCheckoutRepository
import ru.elranor.android.sdk.navigator.models.data.ExternalEnvironmentData
import ru.elranor.android.sdk.navigator.models.data.HelpNearby
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.data.PaymentCheckout
import ru.elranor.android.sdk.navigator.models.data.Split
import ru.elranor.android.sdk.navigator.models.data.Tips
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.PaymentCheckoutState
import ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.GooglePayRequestManager
import ru.elranor.utils.extensions.asSafeFlow
import ru.elranor.viewmodel.BaseViewModel
import tips.TipsItem
import ru.elranor.android.sdk.navigator.di.SdkComponent

internal class PaymentCheckoutViewModel(
    private val handle: SavedStateHandle,
    private val router: PayingRouter,
    private val orderBuilder: OrderBuilder,
    private val tankerSdk: TankerSdk,
    private val account: TankerSdkAccount,
    private val repository: PaymentCheckoutRepository,
    private val googlePayRequestManager: GooglePayRequestManager,
    private val tipsStorage: TipsStorage,
    private val externalEnvironmentData: ExternalEnvironmentData,
    private val contextProvider: ContextProvider
) : BaseViewModel() {

    /**
     * The cast throws if the SDK component is of another type; this provider's updates flow
     * triggers reload in init.
     */
    private val homeDataProvider: TankerHomeDataProviderImpl =
        (TankerSdk.sdkComponent as SdkComponent).homeDataProvider

    /**
     * Listener handles for router results; subscribeToRouterResult replaces all of them together
     * and onCleared cancels them.
     */
    private var vehicleResult: Subscription? = null
    private var paymentResult: Subscription? = null
    private var recipientResult: Subscription? = null
    private var webResult: Subscription? = null
    private var taxiProResult: Subscription? = null
    private var helpNearbyResult: Subscription? = null
    private var tipsResult: Subscription? = null

    /**
     * Sent as useBonus in fetchCheckout and picks which plus title is shown; processCheckout
     * resets it to false when a checkout arrives without a plus block.
     */
    private var useBalance = false
    /**
     * Plus block of the last checkout, read by updatePlusTitle.
     */
    private var plus: PaymentCheckout.Plus? = null
    private var loyalty: PaymentCheckout.Loyalty? = null
    /**
     * The in-flight load; the next loadData call cancels it before starting its own.
     */
    private var loadJob: Job? = null

    val paymentLiveData = MutableLiveData<Payment>()
    val screenState = MutableLiveData<PaymentCheckoutState>().apply {
        value = PaymentCheckoutState.Initial
    }
    /**
     * loadData sets this to false when a load starts and to true after each attempt, including
     * failed and cancelled ones.
     */
    val loading = MutableLiveData<Boolean>()

    val paymentTitle = MutableLiveData<String>()
    /**
     * Restored from the saved state, false when absent; fetchCheckout reads the same key rather
     * than this LiveData.
     */
    val splitEnabled = MutableLiveData<Boolean>().apply {
        value = handle.get<Boolean>("KEY_SPLIT_ENABLED") ?: false
    }
    /**
     * Restored under the key that fetchCheckout reads as splitDayValue.
     */
    val splitDay = MutableLiveData<Split.DayItem?>().apply {
        value = handle.get<Split.DayItem>("KEY_SPLIT_SELECTED_DAY")
    }
    /**
     * Restored here and refreshed by processCheckout on every successful load.
     */
    val lockButton = MutableLiveData<PaymentCheckout.LockButton?>().apply {
        value = handle.get<PaymentCheckout.LockButton>("KEY_LOCK_BUTTON")
    }
    val helpNearby = MutableLiveData<HelpNearby?>()
    val tipsItems = MutableLiveData<List<TipsItem>?>()
    /**
     * Restored from the handle through getTipsState, so tips chosen before recreation survive.
     */
    val tipsState = MutableLiveData<CheckoutTipsState?>().apply {
        value = getTipsState()
    }

    private val analytic = Analytics

    /**
     * Listeners are registered before any navigation, then updateTipsItems rebuilds items from
     * restored settings (it returns early on a fresh start) and reload starts the first load.
     */
    init {
        analytic.sendEvent(Constants.PaymentCheckoutEvent.Show, orderBuilder.orderId)
        subscribeToRouterResult()

        googlePayRequestManager.paymentResults
            .onEach { result ->
                result.onSuccess {
                    // The token is stored only if a payment object already exists; failed results
                    // fall through with no action.
                    orderBuilder.payment?.id = it.token
                    orderBuilder.googlePayNetwork = it.network
                    router.openPaymentMethods()
                    router.openPaymentFlow(orderBuilder)
                }
            }
            .asSafeFlow()
            .launchIn(viewModelScope)

        // Each update restarts the full load, cancelling one still running.
        homeDataProvider.updates
            .onEach { reload() }
            .launchIn(viewModelScope)

        updateTipsItems()
        reload()
    }

    override fun onCleared() {
        vehicleResult?.cancel()
        paymentResult?.cancel()
        recipientResult?.cancel()
        webResult?.cancel()
        helpNearbyResult?.cancel()
        taxiProResult?.cancel()
        tipsResult?.cancel()
        super.onCleared()
    }

    /**
     * The value is written to the handle first, because fetchCheckout reads isSplitEnabled from
     * there; the empty callback leaves the current payment untouched.
     */
    fun onSplitEnabled(splitEnabled: Boolean) {
        handle["KEY_SPLIT_ENABLED"] = splitEnabled
        this.splitEnabled.value = splitEnabled
        orderBuilder.split = splitEnabled
        loadData {}
    }

    /**
     * Chooses among three paths: Google Pay payment, no payment chosen yet, or any other payment
     * type.
     */
    fun proceedPayment() {
        when {
            orderBuilder.payment?.type?.let {
                TextUtils.equals(it, Constants.Payment.GooglePay.rawValue)
            } == true -> {
                // A missing or non-positive sum stops here; for example an offer sum of 0 does
                // nothing.
                val sum = orderBuilder.offer?.sum?.toDouble()?.takeIf { it > 0.0 } ?: return
                // The old token is cleared so the new one comes only from the result flow
                // collected in init.
                orderBuilder.payment?.id = null
                orderBuilder.googlePayNetwork = null
                orderBuilder
                    .stationInfo
                    ?.googlePay
                    ?.let { googlePay ->
                        viewModelScope.launch {
                            // Request failures are swallowed; without googlePay data in
                            // stationInfo no request is made.
                            runCatching {
                                googlePayRequestManager.requestPayment(sum, googlePay)
                            }
                        }
                    }
            }

            orderBuilder.payment == null -> {
                // Listeners are renewed before navigating so the order screen's result reaches
                // onRouterResult.
                subscribeToRouterResult()
                router.openOrder(orderBuilder)
            }

            else -> {
                router.openPaymentMethods()
                router.openPaymentFlow(orderBuilder, false)
            }
        }
    }

    /**
     * The new amount goes into the handle before loading, because fetchCheckout reads tips from
     * it. If no tips state exists yet, copy yields null and the state stays null, although the
     * value is still saved. Example: choosing 100 with no recipient outside cup mode opens
     * refueler selection.
     */
    fun selectTipsValue(value: Double) {
        setTipsState(getTipsState()?.copy(amount = value))
        tipsStorage.saveValue(value)
        updateTipsItems()
        loadData(onSuccess = ::setPayment)
        val amount = getTipsState()?.amount ?: 0.0
        val isCupMode = getTipsState()?.isCupMode == true
        if (amount > 0 && getTipsState()?.recipient == null && !isCupMode) {
            selectRefueler()
        }
    }

    /**
     * Does nothing until a checkout with a plus block has arrived.
     */
    fun updatePlusTitle() {
        plus?.let {
            paymentTitle.value = if (useBalance) it.balanceTitle else it.cashbackTitle
        }
    }

    /**
     * The payload is ignored; it reloads and keeps the current payment.
     */
    private fun onRouterCancel(it: Any) {
        loadData {}
    }

    /**
     * Any payload that is not a Payment is dropped.
     */
    private fun onRouterResult(it: Any) {
        (it as? Payment)?.let {
            orderBuilder.payment = it
            paymentLiveData.value = it
            loadData(onSuccess = ::setPayment)
        }
    }

    /**
     * The recipient id goes out as the phone only when both a recipient and a positive amount
     * exist; for example amount 0 with a recipient sends a null phone and a tips value of 0.0.
     */
    fun setTipsState(tipState: CheckoutTipsState?) {
        handle["KEY_TIPS_STATE"] = tipState
        val tipsAmount = tipState?.amount ?: 0.0
        val tipsRecipientPhone = tipState?.recipient?.id.takeIf {
            tipState != null && tipState.recipient != null && tipsAmount > 0
        }
        orderBuilder.tipsRecipientPhone = tipsRecipientPhone
        orderBuilder.tipsValue = tipState?.amount
        tipsState.value = tipState
    }

    /**
     * Returns early until processCheckout has stored tips settings. An empty or missing list gives
     * null items, entries with a null value are removed, and custom input is on only when custom
     * is exactly true.
     */
    fun updateTipsItems() {
        val tipsSettings = handle
            .get<PaymentCheckout.TipsSettings?>("KEY_TIPS_SETTINGS")
            ?: return
        val tipsAmount = getTipsState()?.amount ?: 0.0
        val tipsList = getTipsState()
            ?.tipsList
            ?.takeUnless(List<Tips>::isEmpty)
            ?.filter { it.value != null }
            ?.mapToTipsItems(
                contextProvider,
                tipsSettings.custom == true,
                tipsAmount
            )
        tipsItems.value = tipsList
    }

    /**
     * Cancelling before listening again leaves one listener per key from this view model; it is
     * called before each navigation that expects a result.
     */
    fun subscribeToRouterResult() {
        vehicleResult?.cancel()
        paymentResult?.cancel()
        recipientResult?.cancel()
        webResult?.cancel()
        helpNearbyResult?.cancel()
        taxiProResult?.cancel()
        tipsResult?.cancel()

        vehicleResult =
            router.listenForResult("RESULT_VEHICLE_SELECTED", ::onRouterResult)
        paymentResult =
            router.listenForResult("RESULT_PAYMENT_SELECTED", ::onRouterResult)
        recipientResult =
            router.listenForResult("RESULT_RECIPIENT_SET", ::onRouterResult)
        webResult = router.listenForResult("ACTION_WEB_SCREEN_RESULT", ::onRouterResult)
        // Help nearby and taxi pro results only trigger a reload.
        helpNearbyResult =
            router.listenForResult("RESULT_HELP_NEARBY_SCREEN", ::onRouterCancel)
        taxiProResult = router.listenForResult("TAXI_PRO_SCREEN_RESULT", ::onRouterCancel)
        tipsResult = router.listenForResult("KEY_RESULT_TIPS_ENTERED", ::onRouterResult)
    }

    /**
     * A null or blank station id does nothing: no event and no navigation.
     */
    fun selectRefueler() {
        orderBuilder
            .stationId
            ?.takeIf(String::isNotBlank)
            ?.let { stationId ->
                analytic.sendEvent(Constants.PaymentCheckoutEvent.SelectRefueler, orderBuilder.orderId)
                subscribeToRouterResult()
                router.openRefuelerSelection(stationId)
            }
    }

    /**
     * The handle is the only storage for tips state, so every reader sees the latest setTipsState
     * value.
     */
    fun getTipsState(): CheckoutTipsState? {
        return handle["KEY_TIPS_STATE"]
    }

    /**
     * Server values replace the builder's offer and payment.
     */
    private fun setPayment(checkout: PaymentCheckout) {
        orderBuilder.offer = checkout.offer
        orderBuilder.payment = checkout.payment
        paymentLiveData.value = checkout.payment
    }

    /**
     * A null stationId makes the !! throw; loadData catches that and shows an Error state.
     * isNearScreenTgAllowed is true only for a positive searchPinRadius.
     */
    private suspend fun fetchCheckout(): PaymentCheckout {
        val location = tankerSdk.locationProvider()
        return repository.getCheckout(
            orderId = orderBuilder.orderId,
            column = orderBuilder.column,
            orderType = orderBuilder.orderType,
            orderVolume = orderBuilder.orderVolume,
            stationId = orderBuilder.stationId!!,
            productId = orderBuilder.productId,
            paymentId = orderBuilder.payment?.id,
            paymentType = orderBuilder.payment?.type,
            latitude = location?.latitude,
            longitude = location?.longitude,
            useBonus = useBalance,
            tips = getTipsState()?.amount,
            splitDayValue = handle.get<Split.DayItem?>("KEY_SPLIT_SELECTED_DAY")?.value,
            isSplitEnabled = handle.get("KEY_SPLIT_ENABLED") ?: false,
            isNearScreenTgAllowed = orderBuilder.stationInfo?.searchPinRadius?.let { it > 0 } ?: false,
            carWashColumnId = orderBuilder.selectedCarWashPrice?.id
        )
    }

    /**
     * onStart runs inside the coroutine just before the request, so it is skipped if a newer call
     * cancels this job first.
     */
    fun loadData(
        onStart: () -> Unit = {},
        onSuccess: (PaymentCheckout) -> Unit
    ) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            runCatching {
                loading.value = false
                onStart()
                fetchCheckout()
            }.onSuccess { result ->
                processCheckout(result, onSuccess)
            }.onFailure { error ->
                // avoid messing with cancellation
                if (error is CancellationException) return@onFailure

                when {
                    // A free column is passed to the router rather than shown as an error.
                    error is PaymentCheckoutColumnFreeException -> router.onColumnFree()
                    else -> screenState.value = PaymentCheckoutState.Error(error)
                }
            }
            loading.value = true
        }
    }

    /**
     * Settings are stored before tips are rebuilt, because updateTipsItems reads them from the
     * handle.
     */
    private fun processCheckout(checkout: PaymentCheckout, onSuccess: (PaymentCheckout) -> Unit) {
        if (checkout.plus == null) useBalance = false
        plus = checkout.plus

        handle["KEY_TIPS_SETTINGS"] = checkout.tips
        handle["KEY_LOCK_BUTTON"] = checkout.lockButton
        lockButton.value = checkout.lockButton

        (checkout.helpNearby?.takeIf { it.isAvailable == true }).let { helpNearbyData ->
            handle["KEY_HELP_NEARBY"] = helpNearbyData
            helpNearby.value = helpNearbyData
        }

        loyalty = checkout.loyalty

        val tipsList = checkout.tips?.items ?: emptyList<Tips>()
        // Tips are disabled when refuellers are disabled or the checkout has no tips block, and
        // that clears any state.
        val disableTips = checkout.refullerDisable == true || checkout.tips == null

        if (disableTips) {
            setTipsState(null)
        } else if (getTipsState() == null && tipsList.isNotEmpty()) {
            val lastTips = tipsStorage.savedValue()
            val tipsListSorted = tipsList
                .let { if (it.size > 1) it.sortedBy(Tips::value) else it }

            val isCupMode = checkout.cupMode == true
            val singleRefueller = checkout
                .refullers
                ?.takeIf { it.size == 1 }
                ?.single()
            // Worked cases with a stored value of 50: one refueller gives amount 50 with that
            // recipient; two refuellers outside cup mode give 0 and no recipient; cup mode with
            // two gives 50 and no recipient. A stored 0 never sets a recipient.
            val recipient = singleRefueller?.takeIf { lastTips > 0 }

            // the stored amount applies only in cup mode or with a single refueller
            val amount = lastTips.takeIf { isCupMode || singleRefueller != null } ?: 0.0

            setTipsState(
                CheckoutTipsState(
                    isCupMode = isCupMode,
                    amount = amount,
                    recipient = recipient,
                    tipsList = tipsListSorted
                )
            )

            updateTipsItems()
        }

        // The callback runs before Success, so the builder is updated before the view reacts.
        onSuccess(checkout)
        screenState.value = PaymentCheckoutState.Success(checkout)
    }

    /**
     * Clears help data and returns to Initial at the start, then syncs payment and title on
     * success. The service fee event is sent only when a fee cost is present.
     */
    fun reload() {
        loadData(
            onStart = {
                handle["KEY_HELP_NEARBY"] = null
                helpNearby.value = null
                screenState.value = PaymentCheckoutState.Initial
            }
        ) { checkout ->
            setPayment(checkout)
            updatePlusTitle()

            if (checkout.serviceFee?.cost != null) {
                analytic.sendEvent(Constants.PaymentCheckoutEvent.ShowServiceFee, orderBuilder.orderId)
            }
        }
    }


    /**
     * The view model is built with the handle from the owner's saved state, with no default
     * arguments.
     */
    class Factory(
        owner: PaymentCheckoutFragmentDialog,
        private val router: PayingRouter,
        private val orderBuilder: OrderBuilder,
        private val tankerSdk: TankerSdk,
        private val account: TankerSdkAccount,
        private val repository: PaymentCheckoutRepository,
        private val googlePayRequestManager: GooglePayRequestManager,
        private val tipsStorage: TipsStorage,
        private val externalEnvironmentData: ExternalEnvironmentData,
        private val contextProvider: ContextProvider
    ) : AbstractSavedStateViewModelFactory(owner, null) {

        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            // Always returns a PaymentCheckoutViewModel, whatever modelClass asks for.
            @Suppress("UNCHECKED_CAST")
            return PaymentCheckoutViewModel(
                handle = handle,
                router = router,
                orderBuilder = orderBuilder,
                tankerSdk = tankerSdk,
                account = account,
                repository = repository,
                googlePayRequestManager = googlePayRequestManager,
                tipsStorage = tipsStorage,
                externalEnvironmentData = externalEnvironmentData,
                contextProvider = contextProvider
            ) as T
        }
    }
}
