/*
 * Adapts the state flow of a Google in-app payment session into the generic payment-state flow,
 * translating each billing state and error kind into a PaymentState. Each collection reports
 * payment start, success additionally reports purchase and payment success for the offer, and the
 * flow completes after the first state that isTerminal accepts. The flow is cold, so every new
 * collector repeats these reports.
 */
package com.yandex.plus.pay.internal.feature.payment.inapp

import analytics.TarifficatorAnalytics
import billing.InAppPaymentSession
import billing.InAppPaymentState
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.exception.PlusPayGooglePlayErrorKind
import com.yandex.plus.pay.api.model.GooglePlayError
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.feature.inapp.google.GooglePaymentSession
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformWhile
import com.yandex.plus.core.analytics.logging.Logger
import payment.PaymentError
import payment.PaymentState
import payment.SilentPaymentSession
import util.isTerminal

internal class LegacyTarifficatorInAppPaymentSession(
    paymentSession: InAppPaymentSession,
    offer: PlusPayCompositeOffers.Offer,
    sessionId: UUID,
    private val analyticsParams: PlusPayPaymentAnalyticsParams,
    private val tarifficatorAnalytics: TarifficatorAnalytics,
    private val logger: Logger
) : SilentPaymentSession {

    private val offer = offer
    /**
     * Uppercased with Locale.ROOT so the conversion is the same under any default locale, e.g.
     * "3f2a..." becomes "3F2A..."; only analytics calls use it.
     */
    private val upperSessionId = sessionId.toString().uppercase(Locale.ROOT)

    /**
     * The cast requires paymentSession to be a GooglePaymentSession; any other InAppPaymentSession
     * makes construction throw ClassCastException.
     */
    override val flow: Flow<PaymentState> = (paymentSession as GooglePaymentSession).state.map {
        when (it) {
            is InAppPaymentState.Pending -> PaymentState.Pending
            is InAppPaymentState.Processing -> PaymentState.Processing
            is InAppPaymentState.Success -> {
                // Both reports run inside the mapping, before the Success state reaches the
                // collector.
                tarifficatorAnalytics.reportPurchaseSucceeded(offer, it.purchaseToken, upperSessionId)
                tarifficatorAnalytics.reportPaymentSucceeded(offer, analyticsParams)
                PaymentState.Success(it.purchaseToken, null)
            }

            is InAppPaymentState.Error.BillingError -> {
                // As an expression this when must cover every GooglePlayError, so adding a
                // constant fails compilation until it is mapped here.
                val errorKind = when (it.error) {
                    GooglePlayError.CANCEL -> PlusPayGooglePlayErrorKind.CANCEL
                    GooglePlayError.CONNECTION_ERROR -> PlusPayGooglePlayErrorKind.CONNECTION_ERROR
                    GooglePlayError.BILLING_UNAVAILABLE -> PlusPayGooglePlayErrorKind.BILLING_UNAVAILABLE
                    GooglePlayError.PRODUCT_UNAVAILABLE -> PlusPayGooglePlayErrorKind.PRODUCT_UNAVAILABLE
                    GooglePlayError.PURCHASE_UNSPECIFIED_STATE -> PlusPayGooglePlayErrorKind.PURCHASE_UNSPECIFIED_STATE
                    GooglePlayError.BILLING_INTERNAL_ERROR -> PlusPayGooglePlayErrorKind.BILLING_INTERNAL_ERROR
                }
                // Billing errors pass no purchase token, unlike the invalid-status case below.
                PaymentState.Error(null, PaymentError.GooglePlay(errorKind))
            }

            is InAppPaymentState.Error.InvalidSubscriptionStatus -> {
                PaymentState.Error(
                    it.purchaseToken,
                    PaymentError.Unexpected("Invalid subscription status: ${it.status.name})")
                )
            }

            is InAppPaymentState.Error.Failure -> {
                // A null exception message becomes an empty string.
                PaymentState.Error(null, PaymentError.Unexpected(it.exception.message.orEmpty()))
            }
        }
    }.onStart {
        // Runs on each collection, before any upstream state is received.
        tarifficatorAnalytics.reportPaymentStarted(offer, upperSessionId)
    }.transformWhile {
        // Passes every state on and completes once a terminal state has been emitted.
        emit(it)
        !it.isTerminal()
    }
}
