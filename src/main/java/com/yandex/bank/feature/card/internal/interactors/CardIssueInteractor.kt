/*
 * Wraps two card-issue repository calls so that each runs with an idempotency token from the
 * caller's IdempotencyTokenProvider, and hands the repository's Result straight back to the
 * caller.
 */
package com.yandex.bank.feature.card.internal.interactors

import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.withIdempotencyToken
import com.yandex.bank.feature.card.api.CardApplicationsRepository
import com.yandex.bank.feature.card.internal.repositories.CardRepository

internal class CardIssueInteractor(
    val applicationsRepository: CardApplicationsRepository,
    private val cardRepository: CardRepository
) {

    /**
     * The token is keyed by agreementId, and the repository receives applicationId, the token and
     * agreementId together.
     */
    suspend fun cardSubmit(
        applicationId: String,
        tokenProvider: IdempotencyTokenProvider,
        agreementId: String,
    ): Result<Unit> = tokenProvider.withIdempotencyTokenFor(agreementId) { idempotencyToken ->
        cardRepository.submitIssue(
            applicationId = applicationId,
            idempotencyToken = idempotencyToken,
            agreementId = agreementId,
        )
    }

    suspend fun createApplication(
        tokenProvider: IdempotencyTokenProvider,
    ): Result<CardApplicationsRepository.CreateApplicationResponse> {
        // Unlike cardSubmit, no key is passed here, so the provider's keyless variant supplies the
        // token.
        return tokenProvider.withIdempotencyToken { idempotencyToken ->
            applicationsRepository.createApplication(
                idempotencyToken = idempotencyToken,
            )
        }
    }
}
