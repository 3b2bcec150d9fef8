/*
 * Turns a silent payment session's event stream into the generic payment session events that the
 * payment UI reads. Every event sent out carries the payment type and tarifficator params given to
 * the constructor. The stream emits Started first, then maps each core event one by one. Failures
 * go through the error extension, which sorts Google Play error kinds into cancellation,
 * connection or unexpected outcomes.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.payment

import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.exception.PlusPayGooglePlayErrorKind
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayLoadingType
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import silentpayment.SilentPaymentError
import silentpayment.SilentPaymentSession
import silentpayment.SilentPaymentSessionEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import paymentsession.PaymentSession
import paymentsession.PaymentSessionEvent
import x31.f_2

/**
 * The constructor arguments are not stored as properties; they are only captured by the flow
 * pipeline built at construction.
 */
internal class TarifficatorPaymentSessionImpl(
    paymentType: PlusPayPaymentType,
    params: TarifficatorPaymentParams,
    coreSession: SilentPaymentSession
) : PaymentSession {

    /**
     * The map/onStart chain is built once and handed to f_2.v. Synchronization and Started both
     * become Loading and differ only in loading type.
     */
    override val flow: Flow<PaymentSessionEvent> = f_2.v(coreSession.flow.map { event ->
        when (event) {
            is SilentPaymentSessionEvent.Synchronization ->
                PaymentSessionEvent.Loading(PlusPayLoadingType.Synchronization(paymentType), paymentType, params)
            is SilentPaymentSessionEvent.Started ->
                PaymentSessionEvent.Loading(PlusPayLoadingType.Initial.Default, paymentType, params)
            is SilentPaymentSessionEvent.UnexpectedError ->
                PaymentSessionEvent.Error(PlusPaymentFlowErrorReason.Unexpected, paymentType, params)
            is SilentPaymentSessionEvent.Completed ->
                PaymentSessionEvent.Completed(event.result, paymentType, params)
            is SilentPaymentSessionEvent.Failed -> event.error.toPaymentSessionEvent(paymentType, params)
            is SilentPaymentSessionEvent.Finished -> {
                // A Native type is rebuilt with the payment method id that the core session
                // finished with, so Finished reports that method rather than the constructor's
                // one. InApp passes through unchanged.
                val type = when (paymentType) {
                    is PlusPayPaymentType.InApp -> paymentType
                    is PlusPayPaymentType.Native -> PlusPayPaymentType.Native(event.paymentMethodId)
                }
                PaymentSessionEvent.Finished(event.result, type, params)
            }
        }
    }.onStart {
        // onStart emits before any core event is mapped, so collectors always see Started ahead of
        // the first Loading.
        emit(PaymentSessionEvent.Started(paymentType, params))
    })

    /**
     * The when is the function's result, so it must be exhaustive: a new error subclass or Google
     * Play kind will not compile until it is mapped here.
     */
    private fun SilentPaymentError.toPaymentSessionEvent(
        paymentType: PlusPayPaymentType,
        params: TarifficatorPaymentParams
    ) = when (this) {
        is SilentPaymentError.Backend ->
            PaymentSessionEvent.Error(PlusPaymentFlowErrorReason.Backend(code), paymentType, params)
        is SilentPaymentError.Connection ->
            PaymentSessionEvent.Error(PlusPaymentFlowErrorReason.Connection, paymentType, params)
        is SilentPaymentError.Unauthorized ->
            PaymentSessionEvent.Error(PlusPaymentFlowErrorReason.Unauthorized, paymentType, params)
        is SilentPaymentError.Unexpected ->
            PaymentSessionEvent.Error(PlusPaymentFlowErrorReason.Unexpected, paymentType, params)
        is SilentPaymentError.GooglePlay -> when (kind) {
            // A user cancel becomes Cancelled, not an Error, so it carries no failure reason.
            PlusPayGooglePlayErrorKind.CANCEL -> PaymentSessionEvent.Cancelled(paymentType, params)
            // A Google Play connection error gets the same Connection reason as the Connection
            // error subclass.
            PlusPayGooglePlayErrorKind.CONNECTION_ERROR ->
                PaymentSessionEvent.Error(PlusPaymentFlowErrorReason.Connection, paymentType, params)
            // These Google Play kinds have no reason of their own and all collapse into
            // Unexpected.
            PlusPayGooglePlayErrorKind.BILLING_UNAVAILABLE,
            PlusPayGooglePlayErrorKind.PRODUCT_UNAVAILABLE,
            PlusPayGooglePlayErrorKind.PURCHASE_UNSPECIFIED_STATE,
            PlusPayGooglePlayErrorKind.BILLING_INTERNAL_ERROR -> {
                PaymentSessionEvent.Error(PlusPaymentFlowErrorReason.Unexpected, paymentType, params)
            }
        }
    }
}
