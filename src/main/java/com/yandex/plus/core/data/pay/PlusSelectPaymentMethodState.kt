package com.yandex.plus.core.data.pay

import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import paymentmethods.PaymentMethodsController

/** A state of the host's card choice; Success, Cancel and Error end it. */
sealed class PlusSelectPaymentMethodState {
    object Started : PlusSelectPaymentMethodState()

    /** A failure that the user may still recover from in the card choice. */
    data class NonTerminalError(val error: String) : PlusSelectPaymentMethodState()

    /** How the card choice ended. */
    sealed class Result : PlusSelectPaymentMethodState()

    data class Success(val paymentMethod: PaymentMethod, val extra: Map<String, String> = emptyMap()) : Result()

    object Cancel : Result()

    data class Error(
        val errorType: String,
        val code: Int?,
        val status: String?,
        val message: String,
        val description: String,
    ) : Result()

    /** The card chosen; [id] is null when the method has none to pay with. */
    data class PaymentMethod(val id: String?)
}

/** Runs the card choice to its end; [onState] hears every state on the way, the last one is returned. */
suspend fun PaymentMethodsController.selectPaymentMethod(
    onState: (PlusSelectPaymentMethodState) -> Unit,
): PlusSelectPaymentMethodState.Result = states.onEach(onState).filterIsInstance<PlusSelectPaymentMethodState.Result>().first()

/** [selectPaymentMethod] under the name the pay UI's card choice calls it by. */
suspend fun PaymentMethodsController.awaitResult(onState: (PlusSelectPaymentMethodState) -> Unit) = selectPaymentMethod(onState)
