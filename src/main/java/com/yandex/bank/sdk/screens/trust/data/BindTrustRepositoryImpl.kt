/*
 * Builds a bind-card-to-Trust request from the card id and sends it through the network API,
 * returning the outcome as a Result.
 */
package com.yandex.bank.sdk.screens.trust.data

import com.yandex.bank.sdk.network.Api
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.network.dto.BindCardToTrustRequest
import trustbinding.BindTrustRepository

internal class BindTrustRepositoryImpl(
    private val api: Api,
) : BindTrustRepository {
    override suspend fun bindTrust(cardId: String, idempotencyToken: String?): Result<Unit> {
        val bindTrustRequest = BindCardToTrustRequest(
            cardId = cardId
        )
        // The idempotency token travels beside the request body, not inside it, and may be null.
        return apiCall { api.bindCardToTrust(bindTrustRequest, idempotencyToken) }
    }
}
