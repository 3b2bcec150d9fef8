/*
 * Exposes the repository's balance stream and requests a fresh balance for the current agreement.
 */
package com.yandex.bank.sdk.common.domain

import balance.BalanceRepository
import com.yandex.bank.core.common.domain.entities.BalanceEntity
import com.yandex.bank.sdk.common.repositiories.agreements.AgreementsRepository
import kotlinx.coroutines.flow.StateFlow

internal class GetBalanceInteractor(
    private val balanceRepository: BalanceRepository,
    private val agreementsRepository: AgreementsRepository,
) {

    val balance: StateFlow<BalanceEntity?> = balanceRepository.observeBalance()

    suspend fun request(withLoader: Boolean): Result<BalanceEntity> {
        // Fetches the agreement first because the balance request needs its id. If that fails, the
        // same failure is returned and no balance request is made.
        val agreement = agreementsRepository.getAgreement().getOrElse { return Result.failure(it) }
        // Catches both a failed repository result and any exception thrown by the request, and
        // returns either as a failure.
        return runCatching {
            balanceRepository.request(withLoader, agreement.id).getOrThrow()
        }
    }
}
