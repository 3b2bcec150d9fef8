/*
 * Models each stage of a composite offer's payment as one sealed state that gives its payment type
 * and params the same way at every stage. Loading, SelectCard, PaymentConfirmation and Cancelled
 * hold these values themselves. Error and Success work them out on each read from the error or
 * success state they wrap, so callers can read type and params without matching on the stage. Only
 * Loading and PaymentConfirmation are Parcelable, so only they can be written into screen
 * arguments.
 */
package com.yandex.plus.pay.ui.core.api.feature.payment.composite

import android.os.Parcelable
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayLoadingType
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.error.TarifficatorErrorState
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import kotlinx.parcelize.Parcelize

/** Where a composite offer's payment is; the type and params are null until the payment has them. */
internal sealed interface TarifficatorPaymentState {
    /**
     * Null means the stage does not have the value; for example, SelectCard never has a type.
     */
    val paymentType: PlusPayPaymentType?
    val paymentParams: TarifficatorPaymentParams?

    /** Handed to the loading screen in its arguments. */
    @Parcelize
    data class Loading(
        override val paymentType: PlusPayPaymentType?,
        override val paymentParams: TarifficatorPaymentParams?,
        val loadingType: PlusPayLoadingType,
    ) : TarifficatorPaymentState, Parcelable

    data class SelectCard(override val paymentParams: TarifficatorPaymentParams) : TarifficatorPaymentState {
        /**
         * A card is chosen before there is a payment type, so the params are required but this
         * getter always returns null.
         */
        override val paymentType: PlusPayPaymentType? get() = null
    }

    /** The payment waits for the user on the 3-DS page at [confirmation]; handed to the confirmation screen in its arguments. */
    @Parcelize
    data class PaymentConfirmation(
        override val paymentType: PlusPayPaymentType,
        override val paymentParams: TarifficatorPaymentParams,
        val confirmation: String,
    ) : TarifficatorPaymentState, Parcelable

    data class Error(val errorState: TarifficatorErrorState) : TarifficatorPaymentState {
        /**
         * Both getters read from errorState on every call, so they return whatever the error state
         * holds, which may be null.
         */
        override val paymentType: PlusPayPaymentType? get() = errorState.paymentType
        override val paymentParams: TarifficatorPaymentParams? get() = errorState.paymentParams
    }

    data class Success(val successState: TarifficatorSuccessState) : TarifficatorPaymentState {
        /**
         * Both getters run typeAndParams again on every read and cache nothing.
         */
        override val paymentType: PlusPayPaymentType? get() = typeAndParams()?.first
        override val paymentParams: TarifficatorPaymentParams? get() = typeAndParams()?.second

        /**
         * Maps each success sub-state to its type and params pair. The when is an expression over
         * a sealed interface, so it must be exhaustive: a new sub-state will not compile until it
         * is added here. Success and Finished call their fields type and params, while the others
         * call them paymentType and paymentParams.
         */
        private fun typeAndParams() = when (successState) {
            // Idle has no payment yet, so both getters return null for it.
            TarifficatorSuccessState.Idle -> null
            is TarifficatorSuccessState.Success -> successState.type to successState.params
            is TarifficatorSuccessState.UpsaleSuggestion -> successState.paymentType to successState.paymentParams
            is TarifficatorSuccessState.UpsalePayment -> successState.paymentType to successState.paymentParams
            is TarifficatorSuccessState.CollectContacts -> successState.paymentType to successState.paymentParams
            is TarifficatorSuccessState.FamilyInvite -> successState.paymentType to successState.paymentParams
            is TarifficatorSuccessState.LinkPartnerAccount -> successState.paymentType to successState.paymentParams
            is TarifficatorSuccessState.Finished -> successState.type to successState.params
        }
    }

    /**
     * Holds the type and params known when the payment was cancelled; either one can be null.
     */
    data class Cancelled(
        override val paymentType: PlusPayPaymentType?,
        override val paymentParams: TarifficatorPaymentParams?,
    ) : TarifficatorPaymentState
}
