/*
 * Reads and sets a card's period spending limits through CardLimitsRepository. Saving wraps
 * setPeriodLimits in an idempotency token, maps each response to an Outcome, and runs that call
 * inside a SimplePoller. The call repeats while the failure is VerificationRequired, waiting the
 * companion's fixed delay between attempts.
 */
package com.yandex.bank.feature.card.internal.interactors

import cardlimits.CardLimitError
import cardlimits.CardLimitOption
import cardlimits.CommunicationFullScreenInfoBinding
import cardlimits.toLimitOutcome
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.feature.card.internal.data.CardLimitsRepository
import java.math.BigDecimal
import outcome.Outcome

internal class CardLimitInteractor(
    private val repository: CardLimitsRepository,
) {

    suspend fun getPeriodLimitsInfo(
        cardId: String,
    ): Result<CommunicationFullScreenInfoBinding> {
        return repository.getPeriodLimitsInfo(cardId)
    }

    suspend fun saveCardLimit(
        cardId: String,
        selectedLimit: CardLimitOption,
        amountInput: BigDecimal,
        idempotencyTokenProvider: IdempotencyTokenProvider,
        verificationToken: String?
    ): Result<Outcome<CardLimitError>> {
        // The token is keyed by cardId. shouldReuse is true only when verificationToken is
        // non-null, and a null verificationToken is sent as an empty string. Example of the
        // terminating check: a Success casts to null, so the check is true and polling stops,
        // while Failure(VerificationRequired) gives false and the call repeats.
        return SimplePoller().poll(
            call = { idempotencyTokenProvider.withIdempotencyTokenFor(
                key = cardId,
                shouldReuse = { verificationToken != null },
                isFinal = { it.getOrNull() is Outcome.Failure }
            ) { idempotencyToken ->
                repository.setPeriodLimits(
                    cardId = cardId,
                    selectedLimit.id,
                    amountInput,
                    idempotencyToken = idempotencyToken,
                    verificationToken = verificationToken.orEmpty()
                ).map { it.toLimitOutcome() }
            } },
            // Keeps polling while the failure asks for verification
            isTerminating = { outcome ->
                (outcome as? Outcome.Failure)?.error !is CardLimitError.VerificationRequired
            },
            delay = pollerConfig
        )
    }

    /**
     * Every saveCardLimit call shares pollerConfig, which passes 30000L as a FixedDelay.
     */
    companion object {
        // Delay in milliseconds
        private val pollerConfig: SimplePoller.PollDelay = SimplePoller.PollDelay.FixedDelay(30000L)
    }
}
