/*
 * Runs the transfer amount screen. On creation it loads C2C transfer limits, stores them in the
 * data manager and view state, then validates the entered amount. Each validation runs as one
 * cancellable coroutine, and a newer call cancels the older one. A valid result after a submit
 * request emits a submit side effect and opens the result screen, which is built from the data
 * manager's process data.
 */
package com.yandex.bank.feature.transfer.internal.screens.amount.presentation

import amountanalytics.AmountAnalyticsInteractor
import amountmapping.toTransferAmountViewState
import amountstate.AmountSideEffect
import amountstate.AmountValidation
import amount.TransferAmountViewState as TransferAmountParams
import amountstate.toAmountValidation
import amountstate.TransferAmountViewState
import amountstate.TransferAmountViewStateMapper
import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.transfer.utils.domain.entities.ResultScreenHeader
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import com.yandex.bank.feature.transfer.api.TransferResultScreenParams
import com.yandex.bank.feature.transfer.internal.data.TransferRepository
import com.yandex.bank.feature.transfer.internal.screens.amount.domain.AmountValidationInteractor
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.Router
import transferdata.DataManager
import transferscreens.TransferScreens

internal class TransferAmountViewModel(
    private val screens: TransferScreens,
    internal val dataManager: DataManager,
    private val transferRepository: TransferRepository,
    validationInteractorFactory: AmountValidationInteractor.InteractorFactory,
    viewStateMapper: TransferAmountViewStateMapper,
    internal val amountAnalyticsInteractor: AmountAnalyticsInteractor,
    private val router: Router,
) : BaseViewModel<TransferAmountParams, TransferAmountViewState>(
    { dataManager.transferProcessData.toTransferAmountViewState() },
    viewStateMapper
) {

    // Holds the running validation so only the latest validateAmount call writes the final
    // validation state.
    private var validationJob: Job? = null
    private val viewState get() = state
    // emitSideEffect is passed as a callback, so the interactor can emit side effects on its own
    // during validation.
    private val validationInteractor = validationInteractorFactory.create(::emitSideEffect)

    init {
        amountAnalyticsInteractor.analytics.reporter.reportEvent("transfer.amount_available.initiated", null)
        viewModelScope.launch {
            val transferInfo = transferRepository.getTransferInfo(TransferType.C2C)
            val entity = transferInfo.getOrNull()
            if (entity != null) {
                amountAnalyticsInteractor.logLimitsLoadingResult(true, null)
                dataManager.saveTransferInfo(entity)
                // On success the limits become entity.maxLimit and the amount is revalidated
                // against them. On failure the limits are set back to null.
                setState(
                    viewState.copy(
                        limits = entity.maxLimit
                    )
                )
                validateAmount()
            }

            val error = transferInfo.exceptionOrNull()
            if (error != null) {
                amountAnalyticsInteractor.logLimitsLoadingResult(false, error.message)
                setState(
                    viewState.copy(
                        limits = null
                    )
                )
            }
        }

        // Runs in its own coroutine so duration tracking does not wait for limit loading.
        viewModelScope.launch {
            amountAnalyticsInteractor.durationTracker.track()
        }
    }

    fun navigateToResult() {
        emitSideEffect(AmountSideEffect.Submit)
        // checkNotNull throws if the transfer id, amount or bank is missing, so these must be
        // stored before this is called. No navigation happens if createResultScreen returns null.
        screens.createResultScreen(
                TransferResultScreenParams(
                    transferId = checkNotNull(dataManager.transferProcessData.transferInfo?.transferId) {
                        "Transfer info is missing"
                    },
                    transferAmount = checkNotNull(dataManager.transferProcessData.transferringAmount) {
                        "Transfer amount is missing"
                    },
                    offerId = dataManager.transferProcessData.offerId,
                    comment = dataManager.transferProcessData.comment,
                    bank = checkNotNull(dataManager.transferProcessData.bank) { "Bank is missing" },
                    resultScreenHeader = dataManager.transferProcessData.resultScreenHeader
                        ?: ResultScreenHeader.DEFAULT,
                    recipientName = dataManager.transferProcessData.recipientName,
                    phoneNumber = dataManager.transferProcessData.phoneNumber,
                    transferType = TransferType.C2C
                )
            )?.let(router::navigateTo)
    }

    fun validateAmount() {
        validationJob?.cancel()
        // Read before launching, so the validation uses the amount present at call time.
        val amount = dataManager.transferProcessData.transferringAmount
        validationJob = viewModelScope.launch {
            setState(viewState.copy(validation = AmountValidation.Validating()))

            // The progress indicator appears only if validation takes longer than VALIDATION_TIME
            async {
                // This child coroutine is cancelled together with the validation job. If
                // validation finishes in 120 ms, the state is no longer Validating at 300 ms and
                // no progress indicator appears. If it takes 500 ms, the indicator shows from 300
                // ms on.
                delay(VALIDATION_TIME)
                (viewState.validation as? AmountValidation.Validating)?.let {
                    setState(viewState.copy(validation = AmountValidation.Validating(true)))
                }
            }

            val result = validationInteractor.validate(amount, viewState.amountInput).toAmountValidation()

            // Navigation runs before the state update. Clearing isSubmitRequested afterwards means
            // one submit leads to at most one navigation.
            if (viewState.isSubmitRequested && result is AmountValidation.Valid) {
                navigateToResult()
            }

            setState(viewState.copy(validation = result, isSubmitRequested = false))
        }
    }

    fun showTooLittleTooltip(tooLittleValidation: AmountValidation.TooLittle) {
        viewModelScope.launch {
            setState(viewState.copy(validation = tooLittleValidation.copy(isVisible = true)))
            // If another validation replaces the state within this delay, the cast below fails and
            // that newer state is left unchanged.
            delay(TOOLTIP_TIME)
            (viewState.validation as? AmountValidation.TooLittle)?.let {
                setState(viewState.copy(validation = it.copy(isVisible = false)))
            }
        }
    }

    companion object {

        /**
         * Both values are in milliseconds, as delay expects.
         */
        private const val VALIDATION_TIME = 300L
        private const val TOOLTIP_TIME = 2_000L
    }
}
