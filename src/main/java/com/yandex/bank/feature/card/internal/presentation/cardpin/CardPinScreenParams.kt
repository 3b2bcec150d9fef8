/*
 * Carries the card id to the PIN screen as parcelable navigation arguments.
 */
package com.yandex.bank.feature.card.internal.presentation.cardpin

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class CardPinScreenParams(val cardId: String) : ScreenParams
