package com.yandex.plus.pay.internal.feature.payment.inapp

import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.GooglePlayBuyResult
import kotlinx.coroutines.flow.Flow

/** A composite offer's Google Play payment: [start] runs it, [stop] ends it, [observeStates] follows it. */
internal interface InAppPaymentController {
    fun start()

    fun stop()

    fun observeStates(): Flow<PaymentState>
}

/** Where a composite offer's Google Play payment is; Succeeded, Cancelled and Error end it. */
internal sealed class PaymentState {
    abstract val params: TarifficatorPaymentParams

    data class Started(override val params: TarifficatorPaymentParams) : PaymentState()
    data class Loading(override val params: TarifficatorPaymentParams) : PaymentState()
    data class Succeeded(override val params: TarifficatorPaymentParams, val orderId: String) : PaymentState()
    data class Cancelled(override val params: TarifficatorPaymentParams) : PaymentState()
    data class Error(override val params: TarifficatorPaymentParams, val error: GooglePlayBuyResult.ErrorStatus) : PaymentState()
}
