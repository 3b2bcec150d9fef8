/*
 * Drives a composite tariff payment flow: a view model starts a FlowCoordinator, listens to its
 * state stream, and converts each state into either a screen shown through PaymentRouter or a
 * final payment result. Screen states return RouterResult.Done after routing, while cancellation
 * and finished error or success states return RouterResult.Result carrying a result for the
 * caller. Results use the original offer, the payment trace items collected so far, and the
 * configured set of screens to skip. The coordinator is started when the view model is created and
 * released when it is cleared.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import coordinator.FlowCoordinator

import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.ScreenToSkip
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.TarifficatorPaymentState
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.error.TarifficatorErrorState
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn

import router.PaymentRouter
import router.RouterResult

import com.yandex.plus.core.paytrace.PaymentTrace

import java.util.UUID

/**
 * Takes both offer and originalOffer: offer is passed only to coordinator.start, while
 * originalOffer is also kept and reported in the finished results. The state property's initial
 * value is RouterResult.Done, and because it uses SharingStarted.Lazily, the coordinator state is
 * only collected once something first subscribes.
 */
internal class TarifficatorPaymentViewModel(
    offer: PlusPayCompositeOffers.Offer,
    private val originalOffer: PlusPayCompositeOffers.Offer,
    originalOfferDetails: PlusPayCompositeOfferDetails,
    sessionId: UUID,
    paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
    private val paymentConfiguration: PlusPayUIPaymentConfiguration,
    private val trace: PaymentTrace,
    internal val coordinator: FlowCoordinator,
    private val router: PaymentRouter,
) : ViewModel() {

    // Every coordinator state is routed to a screen or turned into a final result
    val state: StateFlow<RouterResult> = coordinator.state
        .mapLatest { state -> createMainState(state) }
        .stateIn(viewModelScope, SharingStarted.Lazily, RouterResult.Done)

    init {
        // Runs after the state property initializer, since Kotlin runs initializers and init
        // blocks in declaration order. The flow therefore exists before the coordinator starts
        // producing states.
        coordinator.start(
            offer = offer,
            originalOffer = originalOffer,
            originalOfferDetails = originalOfferDetails,
            sessionId = sessionId,
            paymentAnalyticsParams = paymentAnalyticsParams,
            paymentConfiguration = paymentConfiguration,
            trace = trace
        )
    }

    /**
     * Called from mapLatest, so if a new coordinator state arrives while a suspending router call
     * is still running, that call is cancelled and the newer state is handled instead. Loading,
     * SelectCard and PaymentConfirmation only display a screen. Cancelled produces a Cancel result
     * without going through getFinishedResult, so it has no offer or screenSkipped value.
     */
    private suspend fun createMainState(state: TarifficatorPaymentState): RouterResult {
        return when (state) {
            is TarifficatorPaymentState.Loading -> {
                router.showLoading(state)
                RouterResult.Done
            }
            is TarifficatorPaymentState.SelectCard -> {
                router.showSelectCard(state)
                RouterResult.Done
            }
            is TarifficatorPaymentState.PaymentConfirmation -> {
                router.showPaymentConfirmation(state)
                RouterResult.Done
            }

            is TarifficatorPaymentState.Error -> createErrorState(state)
            is TarifficatorPaymentState.Success -> createSuccessState(state)
            is TarifficatorPaymentState.Cancelled -> RouterResult.Result(
                value = TarifficatorPaymentResultInternal.Cancel(
                    paymentType = state.paymentType,
                    paymentParams = state.paymentParams,
                    traceItems = trace.getItems()
                )
            )
        }
    }

    /**
     * Idle produces Done without calling the router, so no screen changes for that state.
     */
    private suspend fun createErrorState(state: TarifficatorPaymentState.Error): RouterResult {
        return when (val errorState = state.errorState) {
            is TarifficatorErrorState.Idle -> RouterResult.Done
            is TarifficatorErrorState.Error -> {
                router.showError(errorState)
                RouterResult.Done
            }
            is TarifficatorErrorState.Finished -> RouterResult.Result(
                value = getFinishedResult(errorState.paymentType, errorState.paymentParams, errorState.errorReason)
            )
        }
    }

    /**
     * Each intermediate success step is shown through its own router method. Only Finished ends
     * the flow with a result; Idle, like its error counterpart, does nothing.
     */
    private suspend fun createSuccessState(state: TarifficatorPaymentState.Success): RouterResult {
        return when (val successState = state.successState) {
            is TarifficatorSuccessState.Idle -> RouterResult.Done
            is TarifficatorSuccessState.Success -> {
                router.showSuccess(successState)
                RouterResult.Done
            }
            is TarifficatorSuccessState.UpsaleSuggestion -> {
                router.showUpsaleSuggestion(successState)
                RouterResult.Done
            }
            is TarifficatorSuccessState.UpsalePayment -> {
                router.showUpsalePayment(successState)
                RouterResult.Done
            }
            is TarifficatorSuccessState.CollectContacts -> {
                router.showCollectContacts(successState)
                RouterResult.Done
            }
            is TarifficatorSuccessState.FamilyInvite -> {
                router.showFamilyInvite(successState)
                RouterResult.Done
            }
            is TarifficatorSuccessState.LinkPartnerAccount -> {
                router.showLinkPartnerAccount(successState)
                RouterResult.Done
            }

            is TarifficatorSuccessState.Finished -> RouterResult.Result(
                value = getFinishedResult(successState.type, successState.params, successState.reason)
            )
        }
    }

    /**
     * Shared by the error and success Finished branches, and a non-null reason alone decides which
     * result type is built. Example: with reason set and screensToSkip containing ERROR, this
     * yields an Error result with screenSkipped = true. A null reason with screensToSkip holding
     * only ERROR yields a Success result with screenSkipped = false.
     */
    private suspend fun getFinishedResult(
        type: PlusPayPaymentType,
        params: TarifficatorPaymentParams,
        reason: PlusPaymentFlowErrorReason?
    ): TarifficatorPaymentResultInternal {
        // Reads the trace once, at the point the flow finishes, so the result carries the items
        // recorded up to that moment.
        val events = trace.getItems()
        return if (reason != null) {
            TarifficatorPaymentResultInternal.Error(
                offer = originalOffer,
                paymentType = type,
                paymentParams = params,
                traceItems = events,
                screenSkipped = paymentConfiguration.screensToSkip.contains(ScreenToSkip.ERROR),
                reason = reason
            )
        } else {
            TarifficatorPaymentResultInternal.Success(
                offer = originalOffer,
                paymentType = type,
                paymentParams = params,
                traceItems = events,
                screenSkipped = paymentConfiguration.screensToSkip.contains(ScreenToSkip.SUCCESS)
            )
        }
    }

    /**
     * Releases the coordinator when the view model is destroyed. At that point viewModelScope is
     * also cancelled, which stops the state collection started by stateIn.
     */
    override fun onCleared() {
        coordinator.release()
    }
}
