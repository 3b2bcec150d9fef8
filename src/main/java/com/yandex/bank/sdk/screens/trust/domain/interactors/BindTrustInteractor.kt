/*
 * Binds a card to Trust by taking a token from the provider's withIdempotencyToken helper and
 * passing it unchanged to the repository.
 */
package com.yandex.bank.sdk.screens.trust.domain.interactors

import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.withIdempotencyToken
import trustbinding.BindTrustRepository

internal class BindTrustInteractor(
    private val bindTrustRepository: BindTrustRepository
) {
    /**
     * The return type is whatever withIdempotencyToken yields around the repository's Result.
     */
    suspend fun bindTrust(cardId: String, provider: IdempotencyTokenProvider) =
        provider.withIdempotencyToken { idempotencyToken ->
            bindTrustRepository.bindTrust(cardId, idempotencyToken)
        }
}
