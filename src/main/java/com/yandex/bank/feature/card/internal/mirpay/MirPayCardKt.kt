package com.yandex.bank.feature.card.internal.mirpay

import com.ekassir.mirpaysdk.data.CardState
import com.yandex.bank.feature.card.api.entities.CardTokenType
import dr.MirPayState
import o7.MirPayCardData
import wq.BankCard

// A card counts as added when one of its Mir Pay tokens is known to the wallet,
// or when its id was recorded as added
internal fun BankCard.isAddedToMir(mirPayState: MirPayState): Boolean {
    // When mirCards is null, only fallbackCardIds decide, and token matching and addedCardIds are
    // skipped.
    val mirPayCards = mirPayState.mirCards
    return if (mirPayCards != null) {
        // One id shared between the MIR_PAY tokens and the wallet referenceIds is enough.
        tokens
            .asSequence()
            .filter { it.type == CardTokenType.MIR_PAY }
            .map { it.id }
            .toSet()
            .intersect(mirPayCards.asSequence().map(MirPayCard::referenceId).toSet())
            .isNotEmpty() || mirPayState.addedCardIds.contains(id)
    } else {
        mirPayState.fallbackCardIds.contains(id)
    }
}

internal fun MirPayCardData.toMirPayCard(): MirPayCard {
    // This is an exhaustive when expression, so a new CardState value fails compilation until it
    // is mapped here.
    val state = when (state) {
        CardState.ACTIVE -> MirPayCard.State.ACTIVE
        CardState.PENDING -> MirPayCard.State.PENDING
        CardState.SUSPENDED -> MirPayCard.State.SUSPENDED
        CardState.DISPOSED -> MirPayCard.State.DISPOSED
    }
    return MirPayCard(
        referenceId = referenceId,
        maskedPan = maskedPan,
        expiryDate = expiryDate,
        state = state
    )
}
