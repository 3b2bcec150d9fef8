/*
 * Runs a balance top-up screen. The constructor builds the first state from remote feature flags
 * and the screen arguments. The screen then loads user info, balance, limits and payment methods
 * through ReplenishInteractor and picks a payment method. It checks an entered amount against the
 * limits and follows a payment status Flow. Each status updates the state, may send a scenario
 * result and a rating request, and is announced for accessibility. Local deeplink handlers and
 * add-card results, registered in init, open bottom sheets or reload methods. All of this goes
 * through the shared BaseViewModel state (setState, updateState) and side effects sent with
 * emitSideEffect.
 */
package com.yandex.bank.sdk.screens.replenish.presentation

import addcard.AddCardLauncher
import addcard.AddCardResult
import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.viewModelScope
import attribution.AttributionEventsSender
import autotopup.AutoTopupInteractor
import autotopup.AutoTopupOffer
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.analytics.AppAnalyticsReporter.TopupLimitsShutterType
import com.yandex.bank.core.analytics.AppAnalyticsReporter.TopupPaymentResultError
import com.yandex.bank.core.analytics.AppAnalyticsReporter.TopupPaymentResultResult
import com.yandex.bank.core.common.domain.entities.WidgetEntity
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.ext.collectIn
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.api.RateAppFeature
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.feature.transfer.api.ProposeSbpBottomSheetReason
import com.yandex.bank.feature.transfer.api.SbpProposalResult
import com.yandex.bank.sdk.api.DepositType
import com.yandex.bank.sdk.api.YandexBankSdkScenarioResultReceiver.TopupResult
import com.yandex.bank.sdk.navigation.OpenDefaultScreenCommand
import com.yandex.bank.sdk.navigation.ScenarioResultReceiver
import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.sdk.rconfig.configs.CommonFeatureFlagKeys
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import com.yandex.bank.sdk.screens.replenish.data.PaymentRepository.PaymentStatus
import com.yandex.bank.sdk.screens.replenish.domain.entities.TopupValueEntity
import com.yandex.bank.sdk.screens.replenish.domain.interactors.ReplenishInteractor
import com.yandex.bank.sdk.screens.replenish.presentation.ReplenishScreenParams.FinishReplenishNavigation
import deeplinks.DeeplinkResolver
import deeplinks.DeeplinkResult
import deeplinks.LocalDeeplinkResolver
import sdkenvironment.SdkEnvironment as BankEnvironment
import java.math.BigDecimal
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging.Logger
import navigation.Router as AppRouter
import paymentanalytics.toAnalyticsMap
import paymentmapping.toPaymentMethod
import paymentmethods.PaymentMethodEntity
import paymentsdk.PaymentSdkAdapter
import replenishanalytics.ReplenishAnalyticsInteractor
import replenishmodel.ReplenishData
import replenishmodel.ReplenishSuccessEntity
import resource.dataOrNull
import replenishstate.ReplenishBottomSheet
import replenishstate.ReplenishInitialStateProvider
import replenishstate.ReplenishState
import replenishstate.ReplenishStateMapper
import replenishstate.ReplenishViewState
import resource.Resource
import ru.yandex.mobile.gasstations.R
import settings.SettingsFeature
import com.yandex.bank.core.mvp.SideEffect
import transfer.SelectedMe2MeBankInteractor
import transfer.TransferFeature
import transferscreens.TransferScreens
import transferfee.TransferFeeNotice

/**
 * The base class's initial-state lambda starts userInfo, balance and limits as Loading, with empty
 * method and bank lists and no selection, so the screen shows loading until onViewCreated or
 * onRetryClicked fills them.
 */
@SuppressLint("StaticFieldLeak")
internal class ReplenishViewModel(
    private val context: Context,
    val replenishInteractor: ReplenishInteractor,
    private val environment: BankEnvironment,
    private val reporter: AppAnalyticsReporter,
    remoteConfig: RemoteConfig,
    private val replenishStateMapper: ReplenishStateMapper,
    private val transferFeature: TransferFeature,
    private val scenarioResultReceiver: ScenarioResultReceiver,
    private val replenishmentArgument: ReplenishScreenParams,
    analyticsInteractorFactory: ReplenishAnalyticsInteractor.Factory,
    initialStateProvider: ReplenishInitialStateProvider,
    private val selectedMe2MeBankInteractor: SelectedMe2MeBankInteractor,
    val router: AppRouter,
    /** The transfer screens: a top-up by SBP is followed on the transfer's result screen. */
    val transferScreenFactory: TransferScreens,
    val deeplinkResolver: DeeplinkResolver,
    private val openDefaultScreenCommand: OpenDefaultScreenCommand,
    private val autoTopupInteractor: AutoTopupInteractor,
    private val settingsFeature: SettingsFeature,
    private val localDeeplinkResolver: LocalDeeplinkResolver,
    private val paymentSdkAdapter: PaymentSdkAdapter,
    private val addCardLauncher: AddCardLauncher,
    private val rateAppFeature: RateAppFeature,
    private val adjustEventsSender: AttributionEventsSender,
) : BaseViewModel<ReplenishViewState, ReplenishState>(
    {
        // Initial state is built from the remote feature flags and the screen arguments
        val selectPaymentMethodEnabled = initialStateProvider.remoteConfig
            .getFeature(CommonFeatureFlagKeys.SELECT_PAYMENT_METHOD).data.isEnabled
        /**
         * This flag comes from remoteConfig.secondaryFeatureFlag directly, not from getFeature
         * with a key like the other flags.
         */
        val secondaryEnabled = initialStateProvider.remoteConfig.secondaryFeatureFlag.isEnabled
        /**
         * Auto top-up starts READY only when its flag is on; otherwise it stays DISABLED in this
         * state.
         */
        val autoTopupStatus = if (initialStateProvider.remoteConfig
                .getFeature(CommonFeatureFlagKeys.AUTO_TOPUP).data.isEnabled
        ) {
            AutoTopupStatus.READY
        } else {
            AutoTopupStatus.DISABLED
        }
        /**
         * When this flag is on, init does not start preselectUnbindOption, so an unbound method
         * stays selected.
         */
        val keepUnboundSelection = initialStateProvider.remoteConfig
            .getFeature(CommonFeatureFlagKeys.KEEP_UNBOUND_SELECTION).data.isEnabled
        val showAutoTopupWidget = initialStateProvider.remoteConfig
            .getFeature(CommonFeatureFlagKeys.AUTO_TOPUP_WIDGET).data.isEnabled
        ReplenishState(
            selectedPaymentMethod = null,
            userInfo = Resource.Loading(),
            balance = Resource.Loading(),
            limits = Resource.Loading(),
            minLimitMessage = null,
            amount = null,
            paymentState = null,
            bottomSheet = null,
            paymentMethods = emptyList(),
            isSelectPaymentMethodEnabled = selectPaymentMethodEnabled,
            isSecondaryFeatureEnabled = secondaryEnabled,
            keepUnboundSelection = keepUnboundSelection,
            canPayWithSavedCards = true,
            identificationStatus = null,
            autoTopupStatus = autoTopupStatus,
            banks = emptyList(),
            showAutoTopupWidget = showAutoTopupWidget,
            isStandaloneScreen = replenishmentArgument.isStandaloneScreen,
        )
    },
    replenishStateMapper,
) {

    // Read once from the constructor's remoteConfig; verifyAmount checks widget limits only while
    // this is false.
    private val secondaryFeatureEnabled =
        remoteConfig.secondaryFeatureFlag.isEnabled

    // The interactor receives the state holder so it can watch state changes; init starts that
    // observing.
    private val analyticsInteractor = analyticsInteractorFactory.create(getStateHolder())

    // Holds the coroutine that shows and then hides the minimum-limit message in verifyAmount.
    var amountVerificationJob: Job? = null
    private var replenishJob: Job? = null
    private var widgetsJob: Job? = null
    private var paymentMethodsJob: Job? = null
    var selectedWidget: WidgetEntity? = null
    private val agreementId = replenishmentArgument.agreementId
    // Null when the arguments carry no amount; either way it is passed to loadReplenishmentData
    // and loadWidgets.
    private val topupValue: TopupValueEntity? = replenishmentArgument.amount?.let { amount ->
        TopupValueEntity(
            depositType = replenishmentArgument.depositType,
            amount = amount.amount,
            currency = amount.currency
        )
    }
    // Makes "topup.loaded" go out once per view model, even when onRetryClicked or a second
    // onViewCreated loads the data again.
    private var topupLoadedReported = false
    // Set to true after the first onViewCreated load whether or not it succeeded, so the fee
    // notice is offered at most on that first load.
    var isOnViewCreatedHandled = false

    init {
        viewModelScope.launch {
            analyticsInteractor.startStatesObserving()
        }
        // The unbound-method watcher runs only when the keep-unbound-selection flag is off.
        if (!state.keepUnboundSelection) {
            preselectUnbindOption()
        }

        // Handles the SBP-enable action by opening its bottom sheet; showBottomSheet first clears
        // any sheet already shown.
        localDeeplinkResolver.addHandler {
            if (it is DeeplinkAction.EnableSbpToAddAccountForTopup) {
                showBottomSheet(ReplenishBottomSheet.SbpEnable)
                return@addHandler DeeplinkResult.Handled(emptyList(), null)
            }
            return@addHandler DeeplinkResult.NotHandled
        }

        // The Upgrade action returns Handled at once while the coroutine decides. If a simplified
        // ID was already applied, it shows the Processing sheet. Otherwise it closes any sheet and
        // resolves the SimplifiedIdInfo deeplink. Either way it reports the matching
        // limits-shutter type.
        localDeeplinkResolver.addHandler {
            if (it is DeeplinkAction.Legacy.Upgrade) {
                viewModelScope.launch {
                    if (replenishInteractor.simplifiedIdApplicationStatusProvider.isSimplifiedIdApplied()) {
                        reporter.reportTopupLimitsShutter(TopupLimitsShutterType.UPRID_PROCESSING)
                        setState(state.copy(bottomSheet = ReplenishBottomSheet.Processing))
                    } else {
                        reporter.reportTopupLimitsShutter(TopupLimitsShutterType.UPRID_START)
                        setState(state.copy(bottomSheet = null))
                        deeplinkResolver.resolve(Deeplink(DeeplinkAction.SimplifiedIdInfo))
                    }
                }
                return@addHandler DeeplinkResult.Handled(emptyList(), null)
            }
            return@addHandler DeeplinkResult.NotHandled
        }

        // An added card reloads methods and selects that card by id; Closed or Skipped reloads
        // them and keeps the current selection.
        addCardLauncher.results().collectIn(viewModelScope) {
            when (it) {
                is AddCardResult.Added -> loadPaymentMethods(it.cardId)
                AddCardResult.Closed, AddCardResult.Skipped -> loadPaymentMethods(null)
            }
        }
    }

    // Drops the selection when the selected payment method gets unbound
    private fun preselectUnbindOption() {
        // This collector lives as long as viewModelScope and compares each unbound method's id
        // with the current selection.
        viewModelScope.launch {
            paymentSdkAdapter.unboundMethods().collect { unbound ->
                if (state.selectedPaymentMethod?.id == unbound.id) {
                    setState(state.copy(selectedPaymentMethod = null))
                }
            }
        }
    }

    // Loads the data and, on the first handled call only, offers SBP when the chosen card's issuer
    // has a fee notice in data.meta.methodInfos. A non-card method or a missing notice skips the
    // offer.
    fun onViewCreated() {
        viewModelScope.launch {
            val data = loadReplenishData()
            if (!isOnViewCreatedHandled && data != null) {
                val issuerId = (chooseMethod(data) as? PaymentMethodEntity.Card)?.issuerId
                if (issuerId != null) {
                    val feeNotice = data.meta?.methodInfos?.get(issuerId)?.feeNotice
                    if (feeNotice != null) {
                        handleFeeNotice(feeNotice, ProposeSbpBottomSheetReason.TOPUP_OPENED)
                    }
                }
            }
            isOnViewCreatedHandled = true
        }
        // Cancelling first keeps one status collector when onViewCreated runs again; each emitted
        // status reloads widgets.
        widgetsJob?.cancel()
        widgetsJob = viewModelScope.launch {
            replenishInteractor.simplifiedIdApplicationStatusProvider.observeStatus()
                .onEach { loadWidgets() }
                .collect()
        }
    }

    fun onRetryClicked() {
        viewModelScope.launch {
            loadReplenishData()
        }
    }

    // Returns null after setting userInfo, balance and limits to Error, which the retry path
    // relies on. On success it returns the loaded data.
    private suspend fun loadReplenishData(): ReplenishData? {
        return replenishInteractor.loadReplenishmentData(
            agreementId,
            topupValue,
        ).onFailure {
            Logger.error("Exception while loadReplenishData() in ReplenishViewModel", it)
            setState(
                state.copy(
                    userInfo = Resource.Error(it),
                    balance = Resource.Error(it),
                    limits = Resource.Error(it),
                )
            )
        }.onSuccess { data ->
            val chosenMethod = chooseMethod(data)
            if (!topupLoadedReported) {
                val params = LinkedHashMap<String, Any?>(1)
                params["method"] = chosenMethod.toAnalyticsMap()
                reporter.eventReporter.reportEvent("topup.loaded", params)
                topupLoadedReported = true
            }
            // An OrderAmount deposit type emits this side effect on every successful load,
            // including retries.
            if (replenishmentArgument.depositType == DepositType.OrderAmount) {
                emitSideEffect(ViewAction.OrderAmountSelected)
            }

            // The amount keeps a non-zero value already in the state. A null or zero amount is
            // replaced by limits.defaultAmount, or by ZERO when that is null. For example, a null
            // amount with a default of 500 becomes 500. BigDecimal equality compares scale, so
            // 0.00 is not treated as ZERO here.
            setState(
                state.copy(
                    selectedPaymentMethod = chosenMethod,
                    userInfo = Resource.Success(data.meta, false),
                    balance = Resource.Success(data.balance, false),
                    limits = Resource.Success(data.limits, false),
                    amount = state.amount?.takeUnless { it == BigDecimal.ZERO }
                        ?: data.limits.defaultAmount
                        ?: BigDecimal.ZERO,
                    paymentMethods = data.methods.methods,
                    identificationStatus = data.identificationStatus,
                    banks = data.methods.banks,
                    suggests = data.suggests,
                )
            )
        }.getOrNull()
    }

    private suspend fun loadWidgets() {
        // Does nothing until the balance holds data. On success only limits are replaced; a
        // failure leaves the state as it was.
        val balance = state.balance.dataOrNull ?: return
        replenishInteractor.loadWidgets(balance, agreementId, topupValue, true)
            .onSuccess { limits ->
                setState(state.copy(limits = Resource.Success(limits, false)))
            }
    }

    // BACK pops the router and DEFAULT_SCREEN replaces the root with the default screen; any other
    // value does nothing.
    fun finishReplenishNavigation() {
        when (replenishmentArgument.finishNavigation) {
            FinishReplenishNavigation.BACK -> router.back()

            FinishReplenishNavigation.DEFAULT_SCREEN -> {
                openDefaultScreenCommand.navigator.replaceRoot(
                    openDefaultScreenCommand.createScreen()
                )
            }

            else -> {

            }
        }
    }

    // Cancels a pending reload so only the latest result is applied. A cardId selects the matching
    // card; if there is none or no match, the previous selection stays. On success the
    // DialogOpened sheet always opens. A failure is only logged.
    fun loadPaymentMethods(cardId: String?) {
        paymentMethodsJob?.cancel()
        paymentMethodsJob = viewModelScope.launch {
            replenishInteractor.getPaymentMethods()
                .onSuccess {
                    setState(
                        state.copy(
                            selectedPaymentMethod = cardId?.let { id ->
                                it.methods.find { method ->
                                    method is PaymentMethodEntity.Card && method.cardId == id
                                }
                            } ?: state.selectedPaymentMethod,
                            bottomSheet = ReplenishBottomSheet.DialogOpened(),
                            paymentMethods = it.methods,
                            banks = it.banks
                        )
                    )
                }
                .onFailure {
                    Logger.error("Failed to get payment methods", it)
                }
        }
    }

    // Reports a cancel and resets the payment repository. It cancels paymentJob so no late status
    // overwrites the cleared paymentState, then refreshes only the balance.
    fun onErrorButtonClicked() {
        replenishInteractor.reporter.reportTopupPaymentResult(TopupPaymentResultResult.CANCEL, null)
        replenishInteractor.paymentRepository.reset()
        paymentJob?.cancel()
        setState(state.copy(paymentState = null))
        viewModelScope.launch {
            replenishInteractor.requestBalance()
                .onSuccess {
                    setState(state.copy(balance = Resource.Success(it, false)))
                }
        }
    }

    // The snackbar text follows the switch result: enabled, disabled, or failed when
    // switchAutoTopup gives no offer. On failure the previous paymentState is kept.
    // autoTopupStatus returns to READY in every case.
    fun onAutoTopupOfferSwitchClick(autoTopupOffer: AutoTopupOffer, successTopup: ReplenishSuccessEntity) {
        viewModelScope.launch {
            val updatedTopup = autoTopupInteractor.switchAutoTopup(autoTopupOffer, this@ReplenishViewModel)
                .getOrNull()
                ?.let { offer -> successTopup.copy(autoTopupOffer = offer) }
            val messageRes = when (updatedTopup?.autoTopupOffer?.isEnabled) {
                true -> R.string.bank_sdk_deposit_auto_topup_is_enabled
                false -> R.string.bank_sdk_deposit_auto_topup_is_disabled
                null -> R.string.bank_sdk_deposit_auto_topup_switch_failed
            }
            emitSideEffect(ViewAction.ShowSnackbar(Text.Resource(messageRes)))
            setState(
                state.copy(
                    paymentState = updatedTopup?.let { PaymentStatus.Success(it) } ?: state.paymentState,
                    autoTopupStatus = AutoTopupStatus.READY,
                )
            )
        }
    }

    /** The collector of the running payment: back and the error button cancel it so no late status reaches the state. */
    var paymentJob: Job? = null

    // Every emission updates the state, then sends the scenario result, asks for a rating on
    // success, and finally announces the state. Each call starts its own collector in
    // viewModelScope, kept in paymentJob.
    fun onStartReplenish(paymentStates: Flow<PaymentStatus>) {
        // Cancelling the previous collector means a second payment flow replaces the first instead
        // of both writing paymentState.
        paymentJob?.cancel()
        paymentJob = paymentStates.onEach { paymentState ->
            setState(state.copy(paymentState = paymentState))
            sendScenarioResult(paymentState)
            if (paymentState is PaymentStatus.Success) {
                rateAppFeature.requestRating(RateAppFeature.Source.Replenishment)
            }
            announcePaymentState(paymentState)
        }.launchIn(viewModelScope)
    }

    // Only Success and Failure produce a scenario result; Success also sends the
    // "topup.payment.result.ok" attribution event. The other statuses send nothing.
    private fun sendScenarioResult(paymentState: PaymentStatus) {
        val result = when (paymentState) {
            is PaymentStatus.Success -> {
                adjustEventsSender.send("topup.payment.result.ok")
                TopupResult.SUCCESS
            }
            is PaymentStatus.Failure -> TopupResult.FAIL
            PaymentStatus.Completed, PaymentStatus.Processing, PaymentStatus.Idle, is PaymentStatus.Needed3ds -> null
        }
        if (result != null) {
            scenarioResultReceiver.sendTopupResult(result)
        }
    }

    // Builds the spoken text per status: one line for Failure and Processing, two for Completed
    // and Success. Success reads the formatted amount first. Idle and Needed3ds announce nothing.
    private fun announcePaymentState(paymentState: PaymentStatus) {
        val messages = ArrayList<String>()
        when (paymentState) {
            is PaymentStatus.Failure -> {
                messages.add(context.getString(R.string.bank_sdk_deposit_default_error))
            }
            PaymentStatus.Processing -> {
                messages.add(context.getString(R.string.bank_sdk_deposit_deposit_processing_loading_description))
            }
            PaymentStatus.Completed -> {
                messages.add(context.getString(R.string.bank_sdk_deposit_deposit_processing_pending_title))
                messages.add(context.getString(R.string.bank_sdk_deposit_deposit_processing_pending_description))
            }
            is PaymentStatus.Success -> {
                messages.add(
                    replenishStateMapper.formatAmount(paymentState.replenishSuccessEntity.amount.toString())
                )
                messages.add(context.getString(R.string.bank_sdk_deposit_deposit_processing_success_description))
            }
            else -> Unit
        }
        // An empty list means the status has no announcement, so no side effect is sent.
        if (messages.isNotEmpty()) {
            emitSideEffect(ViewAction.AnnounceForAccessibility(messages))
        }
    }

    // Priority order: the current selection if it is an SBP bank or its id is still in the loaded
    // methods, then the saved me2me bank, then the first loaded method, else null. For example, a
    // card removed from the list falls through to the saved bank.
    fun chooseMethod(data: ReplenishData): PaymentMethodEntity? {
        return state.selectedPaymentMethod
            ?.takeIf { selected ->
                // The selection is kept if it is SBP or is still among the loaded methods
                selected is PaymentMethodEntity.SbpBank ||
                    data.methods.methods.any { it.id == selected.id }
            } ?: selectedMe2MeBankInteractor.getSelectedBank()?.toPaymentMethod()
            ?: data.methods.methods.firstOrNull()
    }

    // Two state updates: the old sheet is cleared before the new one is set.
    fun showBottomSheet(bottomSheet: ReplenishBottomSheet) {
        clearState()
        setState(state.copy(bottomSheet = bottomSheet))
    }

    // Returns true only when no error was found, and reports at most one error. A limit error
    // replaces EMPTY_PAYMENT_METHOD, though the NoPaymentMethod effect is still sent. No limit
    // check applies while limits hold no data. With min 100, max 5000 and amount 50, it emits
    // AmountLimitExceeded, shows the minimum message, reports AMOUNT_LOWER_THAN_MIN and returns
    // false.
    fun verifyAmount(amount: BigDecimal): Boolean {
        var error: TopupPaymentResultError? = null
        if (state.selectedPaymentMethod == null) {
            emitSideEffect(ViewAction.NoPaymentMethod)
            error = TopupPaymentResultError.EMPTY_PAYMENT_METHOD
        }

        val minLimit = state.limits.dataOrNull?.min
        val minAmount = minLimit?.amount
        val maxAmount = state.limits.dataOrNull?.max?.amount
        val underMin = minAmount != null && amount < minAmount
        val overMax = maxAmount != null && amount > maxAmount
        if (underMin || overMax) {
            emitSideEffect(ViewAction.AmountLimitExceeded)
        }

        // The message starts only when none is showing, so repeated taps during the delay do not
        // restart the timer.
        if (underMin && state.minLimitMessage == null) {
            // Shows the minimum limit message for a while
            amountVerificationJob = viewModelScope.launch {
                val text = minLimit?.text ?: throw IllegalStateException("MinLimit is missing")
                setState(state.copy(minLimitMessage = Text.constant(text)))
                delay(MIN_LIMIT_DELAY)
                setState(state.copy(minLimitMessage = null))
            }
        }
        when {
            underMin -> error = TopupPaymentResultError.AMOUNT_LOWER_THAN_MIN
            overMax -> error = TopupPaymentResultError.AMOUNT_GREATER_THAN_MAX
        }

        // Widget limits are checked only after every other check passed and while the secondary
        // flag is off; any widget whose limit the amount exceeds fails the check.
        if (error == null && !secondaryFeatureEnabled) {
            if (state.limits.dataOrNull?.widgets?.any { it.isLimitExceeded(amount) } == true) {
                error = TopupPaymentResultError.LIMITS_EXCEEDED
            }
        }

        if (error != null) {
            reporter.reportTopupPaymentResult(TopupPaymentResultResult.ERROR, error)
        }
        return error == null
    }

    // Returns the proposal result from TransferFeature; if the user picks a me2me bank in the
    // sheet, the callback makes it the selected payment method.
    fun handleFeeNotice(
        fee: TransferFeeNotice,
        reason: ProposeSbpBottomSheetReason,
    ): SbpProposalResult = transferFeature.proposeSbp(
        fee,
        reason,
    ) { me2meEntity ->
        updateState { copy(selectedPaymentMethod = me2meEntity.toPaymentMethod()) }
    }


    // One-off events for the screen: amount preselection, a missing method, a limit breach,
    // accessibility text and snackbars.
    sealed interface ViewAction : SideEffect {
        object OrderAmountSelected : ViewAction
        object NoPaymentMethod : ViewAction
        object AmountLimitExceeded : ViewAction
        data class AnnounceForAccessibility(val messages: List<String>) : ViewAction
        data class ShowSnackbar(val text: Text) : ViewAction
    }

    // Closes only the bottom sheet and leaves the rest of the state untouched.
    fun clearState() {
        setState(state.copy(bottomSheet = null))
    }

    // Creates a view model for the given screen arguments.
    fun interface Factory {
        fun create(replenishArgument: ReplenishScreenParams): ReplenishViewModel
    }

    private companion object {
        /**
         * How long, in milliseconds, the minimum-limit message stays visible.
         */
        const val MIN_LIMIT_DELAY = 2000L
    }
}
