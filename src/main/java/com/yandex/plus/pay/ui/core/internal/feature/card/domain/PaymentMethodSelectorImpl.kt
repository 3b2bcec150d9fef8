/*
 * Runs payment method selection through the facade and suspends until a terminal result arrives.
 * The options passed to the facade come from the current flags. Intermediate Started and
 * NonTerminalError states are logged while selection runs. The Success, Cancel and Error results
 * are logged once the result is known. The result itself is returned unchanged.
 */
package com.yandex.plus.pay.ui.core.internal.feature.card.domain

import android.content.Context
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import com.yandex.plus.core.data.pay.awaitResult
import com.yandex.plus.pay.ui.core.internal.featureflags.PlusPayUIFlags
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import com.yandex.plus.core.analytics.logging.Logger
import paymentflags.mapPaymentMethodsFlag
import paymentmethods.PaymentMethodParams
import paymentmethods.PaymentMethodsFacade
import methodselector.PaymentMethodSelector

internal class PaymentMethodSelectorImpl(
    private val paymentMethodsFacade: PaymentMethodsFacade,
    private val logger: Logger,
    private val flagsProvider: () -> PlusPayUIFlags
) : PaymentMethodSelector {

    /**
     * A null details value becomes an empty selected id.
     */
    override suspend fun select(context: Context, details: String?) = selectPaymentMethod(context, details.orEmpty())

    suspend fun selectPaymentMethod(
        context: Context,
        selectedId: String
    ): PlusSelectPaymentMethodState.Result {
        return paymentMethodsFacade.selectPaymentMethod(
            context,
            selectedId,
            PaymentMethodParams(mapPaymentMethodsFlag(flagsProvider().getPaymentMethodsFlag()))
        ).awaitResult { state ->
            when (state) {
                is PlusSelectPaymentMethodState.Started -> logger.log(
                    PayUILogTag.PAYMENT_METHOD,
                    "PaymentMethod.Started"
                )
                is PlusSelectPaymentMethodState.NonTerminalError -> logger.log(
                    PayUILogTag.PAYMENT_METHOD,
                    "PaymentMethod.NonTerminalError: ${state.error}"
                )
                else -> Unit
            }
        }.also {
            // Runs inside also, so the log lines never change the returned result; a result type
            // not listed here is returned without a log line.
            when (it) {
                is PlusSelectPaymentMethodState.Success -> logger.log(
                    PayUILogTag.PAYMENT_METHOD,
                    "PaymentMethod.Success: ${it.paymentMethod}"
                )
                is PlusSelectPaymentMethodState.Cancel -> logger.log(
                    PayUILogTag.PAYMENT_METHOD,
                    "PaymentMethod.Cancel"
                )
                is PlusSelectPaymentMethodState.Error -> logger.log(
                    PayUILogTag.PAYMENT_METHOD,
                    "PaymentMethod.Error: ${it.message}"
                )
            }
        }
    }
}
