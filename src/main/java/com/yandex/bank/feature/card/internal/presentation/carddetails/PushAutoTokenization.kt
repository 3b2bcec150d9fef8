package com.yandex.bank.feature.card.internal.presentation.carddetails

import kotlinx.coroutines.flow.first

internal suspend fun CardDetailsViewModel.pushAutoTokenization() {
    val cardId = state.value.cardId ?: return
    // Tokenize only once, when the card is not tokenized yet and the feature is enabled
    if (!cardTokenizationChecker.isCardTokenized(cardId).first() &&
        !state.value.isAutoTokenized &&
        featureFlags.isAutoTokenizationEnabled
    ) {
        // The flag is set before tokenize runs, so a repeated call skips while tokenization is
        // still pending.
        updateState {
            copy(isAutoTokenized = true)
        }
        autoTokenizer.tokenize(cardId)
    }
}
