/*
 * Requests an agreement's balance from the API through a Cacheable holder, whose flow is exposed
 * to observers and which reset clears.
 */
package com.yandex.bank.sdk.common.repositiories.balance

import android.content.Context
import balance.BalanceRepository
import com.yandex.bank.core.common.data.Cacheable
import com.yandex.bank.core.common.domain.entities.BalanceEntity
import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.network.dto.BalanceRequest
import com.yandex.bank.sdk.network.dto.toBalanceEntity
import kotlinx.coroutines.flow.StateFlow

internal class BalanceRepositoryImpl(
    private val context: Context,
    private val api: Api,
) : BalanceRepository {

    private val cache = Cacheable<BalanceEntity>()
    private val balanceFlow = cache.flow

    override suspend fun request(forceRefresh: Boolean, agreementId: String): Result<BalanceEntity> =
        cache.request(!forceRefresh) {
            apiCall { api.balance(BalanceRequest(agreementId = agreementId)) }
                .mapCatching { it.toBalanceEntity(context = context) }
        }

    override fun observeBalance(): StateFlow<BalanceEntity?> = balanceFlow

    override fun reset() {
        cache.clear()
    }
}
