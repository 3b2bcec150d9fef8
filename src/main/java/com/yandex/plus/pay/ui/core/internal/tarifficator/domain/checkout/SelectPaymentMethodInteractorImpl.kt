/*
 * Opens a payment method selection for the activity context currently held by the binder and
 * suspends until the selection reaches a terminal state. Intermediate states are only logged. The
 * terminal state is then turned into the chosen method, or null when the selection failed or was
 * cancelled.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.domain.checkout

import com.yandex.plus.core.data.pay.PlusPaymentMethod
import com.yandex.plus.core.data.pay.PlusSelectPaymentMethodState
import com.yandex.plus.core.data.pay.awaitSelectPaymentMethod
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import dn0.PaymentMethodsFacade
import dn0.SelectPaymentMethodOptions
import ix0.SelectPaymentMethodInteractor
import com.yandex.plus.core.analytics.logging.Logger
import rv0.ActivityBinder

internal class SelectPaymentMethodInteractorImpl(
    private val actualContextHolder: ActivityBinder,
    private val paymentMethodsFacade: PaymentMethodsFacade,
    private val logger: Logger,
) : SelectPaymentMethodInteractor {

    override suspend fun selectPaymentMethod(selectedMethodId: String): PlusPaymentMethod? {
        // A new controller is created on every call with the given method preselected, and the
        // balance-refresh option for silent selection is turned off.
        val controller = paymentMethodsFacade.createSelectPaymentMethodController(
            context = actualContextHolder.getContext(),
            selectedMethodId = selectedMethodId,
            options = SelectPaymentMethodOptions(needRefreshBalanceAtSilentSelect = false),
        )
        // The lambda runs for each non-terminal state while awaiting: Started is logged at info,
        // NonTerminalError at warn with its reason, and any other state is ignored. The outer when
        // branches on the terminal state that is returned.
        return when (val state = controller.awaitSelectPaymentMethod { nonTerminalState ->
            when (nonTerminalState) {
                is PlusSelectPaymentMethodState.Started -> logger.info(
                    PayUILogTag.TARIFFICATOR,
                    "SelectPaymentMethod.Started"
                )
                is PlusSelectPaymentMethodState.NonTerminalError -> logger.warn(
                    PayUILogTag.TARIFFICATOR,
                    "SelectPaymentMethod.NonTerminalError: ${nonTerminalState.reason}"
                )
                else -> Unit
            }
        }) {
            is PlusSelectPaymentMethodState.Success -> {
                logger.info(PayUILogTag.TARIFFICATOR, "SelectPaymentMethod.Success")
                // Success is the only branch that returns a non-null method.
                state.paymentMethod
            }
            is PlusSelectPaymentMethodState.Error -> {
                logger.error(PayUILogTag.TARIFFICATOR, "SelectPaymentMethod.Error: ${state.reason}")
                // Error and Cancel both return null, so callers cannot tell them apart by the
                // return value; only the log level and message differ.
                null
            }
            is PlusSelectPaymentMethodState.Cancel -> {
                logger.info(PayUILogTag.TARIFFICATOR, "SelectPaymentMethod.Cancel")
                null
            }
        }
    }
}
