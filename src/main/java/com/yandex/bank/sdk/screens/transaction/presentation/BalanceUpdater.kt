/*
 * Refreshes the balance and then the payment methods in one coroutine launched on the app-wide
 * scope, so updateBalance returns at once without waiting for either step.
 */
package com.yandex.bank.sdk.screens.transaction.presentation

import balance.BalanceUpdater2
import com.yandex.bank.sdk.common.domain.GetBalanceInteractor
import paymentmethods.PaymentMethodRepository
import scopes.AppCoroutineScopes
import kotlinx.coroutines.launch

internal class BalanceUpdater(
    private val getBalanceInteractor: GetBalanceInteractor,
    private val paymentMethodRepository: PaymentMethodRepository,
    private val scope: AppCoroutineScopes,
) : BalanceUpdater2 {
    override fun updateBalance() {
        scope.coroutineScope.launch {
            getBalanceInteractor.request(false)
            paymentMethodRepository.refresh()
        }
    }

    /**
     * Does exactly what updateBalance does; a success triggers no extra work.
     */
    override fun updateBalanceOnSuccess() = updateBalance()
}
