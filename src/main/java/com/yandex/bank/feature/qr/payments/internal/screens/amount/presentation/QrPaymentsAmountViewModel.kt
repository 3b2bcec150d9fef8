/*
 * Drives the QR payment amount screen: it loads payment info for the scanned link, has the server
 * check the typed amount for c2b payments, and then routes to the result screen or back.
 * callGetPaymentInfo sets LOADING, then either rebuilds the state from the converted payment data
 * or sets FAILURE. checkPayment shows Checking, waits, calls the interactor and stores Valid or
 * Error, restoring the earlier validation state when the call fails; with its flag set it then
 * navigates. Both operations keep their Job, so a new call cancels the one still running. The
 * remaining public members are thin wrappers the screen calls, and init reports amount edits to
 * analytics after a debounce.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation

import amountstate.QrPaymentsAmountState
import amountstate.QrPaymentsAmountViewState
import amountstate.ValidationState
import analytics.AnalyticsInteractor
import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.qr.payments.api.data.StatusEntity
import com.yandex.bank.feature.qr.payments.internal.domain.QrPaymentInteractor
import converters.toAmountState
import converters.toAmountStateTopup
import deeplinks.DeeplinkResolver
import com.yandex.bank.core.utils.NumberFormatUtils.formatAmount
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging.Logger
import mappers.QrPaymentsFeatureConfig
import navigation.Router
import qrpaymentinfo.PaymentInfoData
import results.BanksResult
import ru.yandex.mobile.gasstations.R
import screens.ScreenFactory
import com.yandex.bank.core.mvp.SideEffect
import com.yandex.bank.core.mvp.StateMapper
import statemappers.createInitialState
import statemappers.toResultScreenParams
import java.math.BigDecimal
import java.util.LinkedHashMap
import kotlin.time.Duration.Companion.milliseconds

internal class QrPaymentsAmountViewModel(
    qrPaymentsStateMapper: StateMapper<QrPaymentsAmountState, QrPaymentsAmountViewState>,
    private val screenParams: QrPaymentsAmountScreenParams,
    val router: Router,
    val screenFactory: ScreenFactory,
    private val deeplinkResolver: DeeplinkResolver,
    private val analyticsReporter: AppAnalyticsReporter,
    private val analyticsInteractor: AnalyticsInteractor,
    interactorFactory: QrPaymentInteractor.QrPaymentInteractorFactory,
) : BaseViewModel<QrPaymentsAmountViewState, QrPaymentsAmountState>(
    { createInitialState(screenParams, ValidationState.Idle) },
    qrPaymentsStateMapper
) {

    // Built once per view model from the scan id; both the info fetch and the payment check go
    // through this same interactor.
    private val qrPaymentInteractor: QrPaymentInteractor =
        interactorFactory.create(screenParams.scanId)

    // Each holds the coroutine still running, so a repeated call cancels the older one and only
    // the latest result writes state.
    private var callGetPaymentInfoJob: Job? = null
    private var checkPaymentJob: Job? = null

    fun callGetPaymentInfo() {
        // Without this cancel, a slower earlier fetch could finish last and overwrite the state of
        // a newer one.
        callGetPaymentInfoJob?.cancel()
        callGetPaymentInfoJob = viewModelScope.launch {
            setState(
                state.copy(
                    amountStatus = AmountStatus.LOADING
                )
            )
            // Reported before the fetch, so every attempt is counted, whether it later succeeds or
            // fails.
            analyticsInteractor.reporter.eventReporter.reportEvent("qr.payment_info.initiated", null)

            val qrId = screenParams.qrcLink
            // The view model itself is passed as the second argument, the same object checkPayment
            // passes as tokenProvider.
            qrPaymentInteractor.getPaymentInfo(qrId, this@QrPaymentsAmountViewModel)
                .onFailure {
                    setState(
                        state.copy(
                            amountStatus = AmountStatus.FAILURE
                        )
                    )
                    analyticsInteractor.reportPaymentInfoError(qrId)
                    Logger.error(message = "Error getting info from qr link", tag = qrId, throwable = it)
                }
                .onSuccess { paymentInfo ->
                    when (paymentInfo.status) {
                        StatusEntity.SUCCESS -> {
                            val data = paymentInfo.data
                            // A SUCCESS status with no data is treated like a failed fetch:
                            // FAILURE state, error event and log.
                            if (data == null) {
                                setState(
                                    state.copy(
                                        amountStatus = AmountStatus.FAILURE
                                    )
                                )
                                analyticsInteractor.reportPaymentInfoError(qrId)
                                Logger.error(message = "Null success data", tag = qrId)
                            } else {
                                analyticsInteractor.reportPaymentInfoSuccess(data)
                                when (data) {
                                    is PaymentInfoData.Payment -> {
                                        val qrPaymentsAmountState = toAmountState(
                                            data,
                                            screenParams.scanId
                                        )
                                        // The state is rebuilt from the converted payment but
                                        // keeps the current validation state, so a check already
                                        // stored survives a reload.
                                        setState(
                                            createInitialState(
                                                qrPaymentsAmountState,
                                                state.validationState
                                            )
                                        )
                                    }

                                    is PaymentInfoData.Qr -> {
                                        // A Qr result goes through the top-up converter; apart
                                        // from that it is handled like Payment.
                                        val qrPaymentsAmountState = toAmountStateTopup(
                                            data,
                                            screenParams.scanId
                                        )
                                        setState(
                                            createInitialState(
                                                qrPaymentsAmountState,
                                                state.validationState
                                            )
                                        )
                                    }

                                    is PaymentInfoData.Subscription -> {
                                        // Subscriptions are not handled on this screen. This logs and
                                        // shows failure but sends no payment-info error event.
                                        Logger.error(
                                            message = "Wrong value for QrPaymentsAmountViewModel." +
                                                    " It supports only payment type",
                                            tag = "value=$paymentInfo from $qrId"
                                        )
                                        setState(
                                            state.copy(
                                                amountStatus = AmountStatus.FAILURE
                                            )
                                        )
                                    }
                                }
                            }
                        }

                        // The server's error text is kept for the screen along with FAILURE.
                        StatusEntity.FAILED -> {
                            setState(
                                state.copy(
                                    amountStatus = AmountStatus.FAILURE,
                                    errorText = paymentInfo.error
                                )
                            )
                        }

                        else -> {}
                    }
                }
        }
    }

    fun checkPayment(navigateToResultScreen: Boolean) {
        // Only c2b payments are checked; for others the call does nothing, not even navigation.
        if (!state.isC2b) {
            return
        }

        val currentAgreement = state.agreement
        // With no agreement selected, nothing is checked and the state is left unchanged.
        if (currentAgreement == null) {
            Logger.error(message = "[c2b] Current agreement is null for check payment")
            return
        }
        // A Checking state is unwrapped to the state it wraps, so repeated calls never nest.
        // Example: Valid, then a call gives Checking(Valid); a second call before it ends again
        // stores Checking(Valid), not Checking(Checking(Valid)), and a failure restores Valid.
        var previousValidationState = state.validationState
        if (previousValidationState is ValidationState.Checking) {
            previousValidationState = previousValidationState.previous
        }

        // compareTo ignores scale, so 0.00 also counts as zero here, while BigDecimal equals would
        // treat 0.00 and 0 as different.
        if (BigDecimal.ZERO.compareTo(state.amount) == 0) {
            checkPaymentJob?.cancel()
            // The zero case stops any pending check and sets Idle only when it is not Idle
            // already, which avoids a needless state update.
            if (state.validationState != ValidationState.Idle) {
                setState(
                    state.copy(
                        validationState = ValidationState.Idle
                    )
                )
            }
            // A zero amount with the proceed flag set leaves the screen rather than asking the
            // server.
            if (navigateToResultScreen) {
                emitSideEffect(QrPaymentsAmountSideEffect.NavigateBack)
            }
            return
        }

        // Together with the delay below this acts as a debounce: calls less than 500 ms apart
        // cancel the earlier job, so only the last one reaches the server.
        checkPaymentJob?.cancel()
        checkPaymentJob = viewModelScope.launch {
            setState(
                state.copy(
                    validationState = ValidationState.Checking(previousValidationState)
                )
            )
            // Checking is shown during the wait, so the screen marks the check as running before
            // the request is sent.
            delay(CHECK_PAYMENT_DELAY)

            // The amount and currency are read after the delay, so the request uses the latest
            // typed value.
            val amount = Money(
                state.amount,
                state.currency
            )
            val qrLink = screenParams.qrcLink

            qrPaymentInteractor.checkPayment(
                agreementId = currentAgreement.agreementId,
                amount = amount,
                qrcLink = qrLink,
                tokenProvider = this@QrPaymentsAmountViewModel
            )
                .onSuccess { result ->
                    when (result) {
                        is BanksResult.Success -> {
                            val orderId = result.value.checkId

                            // isPaymentAllowed true gives Valid with the check's id as the payment
                            // id. Otherwise the result is Error, which carries no id.
                            val validationState = if (result.value.isPaymentAllowed) {
                                ValidationState.Valid(
                                    result.value.cashback,
                                    result.value.tooltip,
                                    result.value.limitWidget,
                                    orderId
                                )
                            } else {
                                ValidationState.Error(
                                    result.value.limitWidget,
                                    result.value.tooltip
                                )
                            }
                            setState(
                                state.copy(
                                    validationState = validationState
                                )
                            )
                            // navigateToResult reads the validation state set just above, so a
                            // Valid result opens the result screen and an Error result goes back.
                            if (navigateToResultScreen) {
                                navigateToResult()
                            }
                        }

                        is BanksResult.Failure -> {
                            // A server-side refusal restores the state from before the check and
                            // shows the server's message, with its description if one is given.
                            setState(
                                state.copy(
                                    validationState = previousValidationState
                                )
                            )
                            showSnackBar(
                                Text.Constant(result.message),
                                result.description?.let { Text.Constant(it) }
                            )
                        }
                    }
                }
                .onFailure {
                    // A failed call also restores the previous state, but shows a snackbar only
                    // when the user asked to proceed, and then with the default texts.
                    Logger.error(message = "[c2b] failed to check payment", tag = currentAgreement)
                    setState(
                        state.copy(
                            validationState = previousValidationState
                        )
                    )
                    if (navigateToResultScreen) {
                        showSnackBar(
                            null,
                            null
                        )
                    }
                }
        }
    }

    fun onWidgetClick(deeplink: String?) {
        // The action key is added only for a non-null deeplink, so a click without one still
        // reports the event, with empty params.
        val params = LinkedHashMap<String, Any>(1)
        if (deeplink != null) {
            params["action"] = deeplink
        }
        analyticsReporter.eventReporter.reportEvent("qr.payment.limit_widget.clicked", params)
        // The tooltip is hidden before the deeplink is resolved, whether or not there is a link to
        // open.
        updateState {
            copy(
                isTooltipHidden = true
            )
        }
        if (deeplink != null) {
            deeplinkResolver.resolve(deeplink)
        }
    }

    // A null text falls back to the default transfer error string and a null description to
    // Text.Empty.EMPTY; the description is passed as the effect's style field.
    private fun showSnackBar(text: Text?, description: Text?) {
        val text = text ?: Text.Resource(R.string.bank_sdk_transfer_default_error)
        val description = description ?: Text.Empty.EMPTY
        emitSideEffect(Effect.ShowSnackBar(text, description))
    }

    // Only Valid leads to the result screen, built from the current state, the link, the scan id
    // and the check's payment id; each other state emits NavigateBack.
    private fun navigateToResult() {
        when (val validationState = state.validationState) {
            is ValidationState.Valid -> {
                router.navigateTo(
                    screenFactory.createResultScreen(
                        toResultScreenParams(
                            state,
                            screenParams.qrcLink,
                            screenParams.scanId,
                            validationState.paymentId
                        )
                    )
                )
            }

            is ValidationState.Error -> {
                emitSideEffect(QrPaymentsAmountSideEffect.NavigateBack)
            }

            ValidationState.Idle -> {
                emitSideEffect(QrPaymentsAmountSideEffect.NavigateBack)
            }

            is ValidationState.Checking -> {
                emitSideEffect(QrPaymentsAmountSideEffect.NavigateBack)
            }
        }
    }

    private val isAmountZero = state.amount == BigDecimal.ZERO

    // NavigateBack is emitted both for a zero amount with proceed set and for any non-Valid state
    // after a check.
    sealed interface QrPaymentsAmountSideEffect : SideEffect {

        object NavigateBack : QrPaymentsAmountSideEffect

        data class ShowSnackBar(val text: Text, val description: Text) : QrPaymentsAmountSideEffect
    }

    // Builds a view model for given screen params; the other dependencies come from whoever
    // implements it.
    interface Factory {
        fun create(screenParams: QrPaymentsAmountScreenParams): QrPaymentsAmountViewModel
    }

    companion object {
        /** An amount the pay button refuses (without the server's check). */
        val MIN_AMOUNT: BigDecimal get() = AMOUNT_ZERO

        /**
         * Used by init to wait 300 ms after the last distinct amount before the edit is reported.
         */
        private val DEBOUNCE_DELAY = 300.milliseconds
        /**
         * Applied in checkPayment after Checking is set and before the server call.
         */
        private val CHECK_PAYMENT_DELAY = 500.milliseconds
        private val AMOUNT_ZERO = BigDecimal.ZERO
    }

    /** The state as the screen reads and changes it. */
    val viewState: QrPaymentsAmountState get() = state

    // Replaces the whole state at once with the given value.
    fun updateState(newState: QrPaymentsAmountState) = setState(newState)

    fun mutateState(mutation: QrPaymentsAmountState.() -> QrPaymentsAmountState) = updateState(mutation)

    /** The amount typed is checked by the server; with [proceed] the payment goes on to its result once allowed. */
    fun validateAmount(proceed: Boolean) = checkPayment(proceed)

    // Lets the screen emit one of this view model's Effect values directly.
    fun showSideEffect(effect: Effect) = emitSideEffect(effect)

    /** The code's link is read again. */
    fun processDeeplink() = callGetPaymentInfo()

    /** An SBP code whose amount the payer types; a code with its own amount is paid as it is. */
    val isSbp: Boolean get() = !state.isAmountFixed

    // Exposes the same analytics interactor that the payment-info fetch reports to.
    val analytics: AnalyticsInteractor get() = analyticsInteractor

    val featureConfig = QrPaymentsFeatureConfig

    /** A tooltip's link opens as a deeplink. */
    val actionHandler = ActionHandler { deeplinkResolver.resolve(it) }

    // Same handling as onWidgetClick: the event is reported, the tooltip hidden and a non-null
    // action resolved.
    fun onWidgetAction(action: String?) = onWidgetClick(action)

    /** No installments are offered: [QrPaymentsAmountState.validationType] stays None. */
    fun onInstallmentsClick() = Unit

    /** The account picked in the sheet pays. */
    fun onSelectPaymentAccountClick() {
        // Without an open sheet or a picked account, the call does nothing.
        val account = state.bottomSheetState?.account ?: return
        // The c2b entry whose agreementId equals the account's profileId becomes the agreement;
        // when c2bInfo is null or has no match, the current agreement is kept.
        setState(state.copy(agreement = state.c2bInfo?.find { it.agreementId == account.profileId } ?: state.agreement))
    }

    // A fun interface, so actionHandler above can be written as a lambda.
    fun interface ActionHandler {
        fun onActionClick(key: String)
    }

    sealed interface Effect : SideEffect {
        object Reset : Effect

        data class ShowSnackBar(val text: Text, val style: Text) : Effect
    }

    // After this, onSelectPaymentAccountClick finds no entry and always keeps the current
    // agreement.
    fun resetC2b() {
        setState(state.copy(c2bInfo = null))
    }

    // Each state change is mapped to the formatted amount; repeats of the same string are dropped
    // and the rest debounced by 300 ms. Example: typing 1, 12, 125 within 300 ms sends one event,
    // carrying 125 in its formatted form.
    init {
        getStateHolder()
            .map { formatAmount(it.amount) }
            .distinctUntilChanged()
            .debounce(DEBOUNCE_DELAY)
            .onEach {
                val params = LinkedHashMap<String, Any>(1)
                params["new_value"] = it
                analyticsReporter.eventReporter.reportEvent("qr.payment.amount_edited", params)
            }
            .launchIn(viewModelScope)
    }
}
