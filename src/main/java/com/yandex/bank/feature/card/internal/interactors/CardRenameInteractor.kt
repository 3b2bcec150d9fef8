/*
 * Loads the rename screen for one card by asking the card repository and returning its Result
 * unchanged.
 */
package com.yandex.bank.feature.card.internal.interactors

import cardrename.CardRenameScreen
import com.yandex.bank.feature.card.internal.repositories.CardRepository

internal class CardRenameInteractor(
    private val cardRepository: CardRepository
) {
    suspend fun getCardRenameScreen(cardId: String): Result<CardRenameScreen> {
        return cardRepository.getCardRenameScreen(cardId)
    }
}
