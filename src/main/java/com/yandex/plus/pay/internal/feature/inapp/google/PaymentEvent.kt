/*
 * Sealed events that a Google Play payment's controller sends. Every event carries the payment's
 * params, and the store, submit and final stages each have a start or success event and an error
 * event.
 */
package com.yandex.plus.pay.internal.feature.inapp.google

import com.yandex.plus.pay.api.config.PlusPayPaymentParams
import com.yandex.plus.pay.api.model.GooglePlayBuyResult

/** A Google Play payment's steps as its controller sends them: the store's purchase, the receipt's check, the end. */
internal sealed class PaymentEvent {
    /**
     * Every event has params, so a consumer can read them without matching on the event type.
     */
    abstract val params: PlusPayPaymentParams

    data class PaymentStart(override val params: PlusPayPaymentParams) : PaymentEvent()
    data class PaymentStoreSuccess(override val params: PlusPayPaymentParams) : PaymentEvent()
    data class PaymentStoreError(override val params: PlusPayPaymentParams, val errorStatus: GooglePlayBuyResult.ErrorStatus) : PaymentEvent()
    data class SubmitStart(override val params: PlusPayPaymentParams) : PaymentEvent()
    data class SubmitSuccess(override val params: PlusPayPaymentParams, val invoiceId: String) : PaymentEvent()
    /**
     * invoiceId is nullable, so a submit error can be sent before any invoice exists.
     */
    data class SubmitError(
        override val params: PlusPayPaymentParams,
        val invoiceId: String?,
        val errorStatus: GooglePlayBuyResult.ErrorStatus,
    ) : PaymentEvent()
    data class PaymentSuccess(override val params: PlusPayPaymentParams, val invoiceId: String) : PaymentEvent()
    /**
     * Same nullable invoiceId as SubmitError; only the success events require one.
     */
    data class PaymentError(
        override val params: PlusPayPaymentParams,
        val invoiceId: String?,
        val errorStatus: GooglePlayBuyResult.ErrorStatus,
    ) : PaymentEvent()
}
