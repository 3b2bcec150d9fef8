/*
 * Turns the payment coordinator's shared state stream into the single screen state that the
 * payment host renders, and performs the navigation and analytics each state calls for. On
 * creation the view model starts the coordinator for one purchase option and session, and it
 * clears the coordinator when the view model is cleared. Each coordinator state is debounced and
 * then mapped by createMainState. Before returning Loading, Url or Finished, that mapping may call
 * the router, report to analytics or cancel the coordinator. The result is held in a StateFlow
 * started eagerly in viewModelScope, so mapping runs even with no collector.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.option

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.model.PlusPayOffers
import com.yandex.plus.pay.ui.core.api.ScreenToSkip
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.exception.CardSelectionException
import com.yandex.plus.pay.ui.core.api.exception.PaymentAlreadyPaidException
import com.yandex.plus.pay.ui.core.api.exception.PaymentConnectionException
import com.yandex.plus.pay.ui.core.api.exception.PaymentUnexpectedException
import com.yandex.plus.pay.ui.core.api.feature.payment.option.PlusPayPaymentState
import com.yandex.plus.pay.ui.api.feature.payment.PlusPayErrorReason
import com.yandex.plus.pay.ui.core.internal.analytics.PaymentAnalyticsTracker
import utils.serialize
import navigation.PaymentCoordinator
import navigation.PaymentRouter
import viewmodel.BaseViewModel
import mapping.toPaymentOption
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import java.util.UUID

internal class PlusPayPaymentViewModel(
    purchaseOption: PlusPayOffers.PlusPayOffer.PurchaseOption,
    sessionId: UUID,
    paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
    private val paymentConfiguration: PlusPayUIPaymentConfiguration,
    private val coordinator: PaymentCoordinator,
    private val router: PaymentRouter,
    private val payUIReporter: PaymentAnalyticsTracker,
) : BaseViewModel() {

    /**
     * Debounce keeps only the last state of any burst whose states arrive less than 300 ms apart.
     * Earlier states in such a burst never reach createMainState, so their router calls and
     * analytics reports never happen. For example, Loading followed 100 ms later by Success maps
     * only Success. Until the first mapped value arrives, collectors see Loading.
     */
    val state: StateFlow<PlusPayPaymentMainState> = coordinator
        .state
        // Lets rapid state changes settle before they are mapped
        .debounce(300)
        .mapLatest { commonState -> createMainState(commonState) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, PlusPayPaymentMainState.Loading)

    init {
        // Runs after state is initialized, so the eager collection already exists when the
        // coordinator is started with the constructor arguments.
        coordinator.start(purchaseOption, sessionId, paymentAnalyticsParams, paymentConfiguration)
    }

    override fun onCleared() {
        // Releases the coordinator together with the view model.
        coordinator.clear()
    }

    /**
     * Maps one coordinator state to the host's state. Only PaymentConfirmation yields Url, and
     * Finished and Cancelled yield Finished. Every other branch leaves the visible screen to the
     * router and returns Loading.
     */
    private fun createMainState(state: PlusPayPaymentState): PlusPayPaymentMainState {
        when (state) {
            is PlusPayPaymentState.Loading -> {
                router.showLoading(state.loadingType)
                return PlusPayPaymentMainState.Loading
            }

            is PlusPayPaymentState.PaymentConfirmation -> {
                return PlusPayPaymentMainState.Url(state.redirectUrl)
            }

            is PlusPayPaymentState.UpsaleSuggestion -> {
                router.showUpsaleSuggestion(state)
                return PlusPayPaymentMainState.Loading
            }

            is PlusPayPaymentState.UpsalePayment -> {
                router.showUpsalePayment()
                return PlusPayPaymentMainState.Loading
            }

            is PlusPayPaymentState.Error -> {
                // With ERROR in skipScreens the screen is not shown and the coordinator is
                // cancelled instead. Either way the same parameters are reported, with no_value as
                // the method id when serialize returns null.
                if (paymentConfiguration.skipScreens.contains(ScreenToSkip.ERROR)) {
                    payUIReporter.analytics().reportErrorScreenSkipped(
                        purchaseOption = state.paymentParams.purchaseOptionId,
                        paymentSessionId = state.paymentParams.paymentSessionId,
                        sweetSpotParameters = emptyList(),
                        auth = false,
                        paymentOption = state.paymentType.toPaymentOption(),
                        paymentMethodId = state.paymentType.serialize() ?: "no_value",
                    )
                    coordinator.cancel()
                } else {
                    payUIReporter.analytics().reportErrorScreenShown(
                        purchaseOption = state.paymentParams.purchaseOptionId,
                        paymentSessionId = state.paymentParams.paymentSessionId,
                        sweetSpotParameters = emptyList(),
                        auth = false,
                        paymentOption = state.paymentType.toPaymentOption(),
                        paymentMethodId = state.paymentType.serialize() ?: "no_value",
                    )
                    router.showError(state)
                }
                // Loading is returned in both cases because the error screen, when shown, is shown
                // through the router rather than through this state.
                return PlusPayPaymentMainState.Loading
            }

            is PlusPayPaymentState.Success -> {
                // Mirrors the error branch: SUCCESS in skipScreens reports a skip and cancels the
                // coordinator, otherwise the success screen is shown through the router.
                if (paymentConfiguration.skipScreens.contains(ScreenToSkip.SUCCESS)) {
                    payUIReporter.analytics().reportSuccessScreenSkipped(
                        purchaseOption = state.paymentParams.purchaseOptionId,
                        paymentSessionId = state.paymentParams.paymentSessionId,
                        sweetSpotParameters = emptyList(),
                        auth = false,
                        paymentOption = state.paymentType.toPaymentOption(),
                        paymentMethodId = state.paymentType.serialize() ?: "no_value",
                    )
                    coordinator.cancel()
                } else {
                    payUIReporter.analytics().reportSuccessScreenShown(
                        purchaseOption = state.paymentParams.purchaseOptionId,
                        paymentSessionId = state.paymentParams.paymentSessionId,
                        sweetSpotParameters = emptyList(),
                        auth = false,
                        paymentOption = state.paymentType.toPaymentOption(),
                        paymentMethodId = state.paymentType.serialize() ?: "no_value",
                    )
                    router.showSuccess(state)
                }
                return PlusPayPaymentMainState.Loading
            }

            is PlusPayPaymentState.Finished -> {
                // A null errorReason means the payment finished successfully. Any reason becomes
                // an Error result carrying a matching exception, and CardSelectionError passes its
                // cardError through.
                val resultInternal = when (val error = state.errorReason) {
                    null -> PaymentResultInternal.Success(
                        paymentType = state.paymentType,
                        paymentParams = state.paymentParams,
                    )

                    else -> PaymentResultInternal.Error(
                        paymentType = state.paymentType,
                        paymentParams = state.paymentParams,
                        error = when (error) {
                            is PlusPayErrorReason.AlreadyPaid -> PaymentAlreadyPaidException()
                            is PlusPayErrorReason.CardSelectionError -> CardSelectionException(error.cardError)
                            is PlusPayErrorReason.UnexpectedError -> PaymentUnexpectedException()
                            is PlusPayErrorReason.ConnectionError -> PaymentConnectionException()
                        },
                    )
                }
                return PlusPayPaymentMainState.Finished(resultInternal)
            }

            is PlusPayPaymentState.Cancelled -> {
                // Cancellation is reported as a distinct Cancel result, not as an Error.
                val resultInternal = PaymentResultInternal.Cancel(
                    paymentType = state.paymentType,
                    paymentParams = state.paymentParams,
                )
                return PlusPayPaymentMainState.Finished(resultInternal)
            }

            is PlusPayPaymentState.SelectCard -> {
                router.showSelectCard()
                return PlusPayPaymentMainState.Loading
            }
        }
    }
}
