package com.yandex.bank.feature.card.internal.presentation.cardactivation

/** The step of the input: the card's number first, then its CVV code. */
internal enum class CardActivationInputState { CARD, CVV }
