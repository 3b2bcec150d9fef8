/*
 * Passes a card PIN change straight to the card repository, with no checks, retries or changes to
 * its inputs.
 */
package com.yandex.bank.feature.card.internal.interactors

import com.yandex.bank.core.utils.outcome.OperationOutcome
import com.yandex.bank.feature.card.internal.repositories.CardRepository

class CardPinInteractor(private val cardRepository: CardRepository) {

    suspend fun setBankCardPin(
        cardId: String,
        pinEncrypted: String,
        pinKeyId: String,
        sessionId: String,
        sessionToken: String
    ): Result<OperationOutcome<Unit>> {
        // The PIN goes on only in its pinEncrypted form, with pinKeyId and the session pair, and
        // the repository's Result comes back as is.
        return cardRepository.setBankCardPin(
            cardId,
            pinEncrypted,
            pinKeyId,
            sessionId,
            sessionToken
        )
    }
}
