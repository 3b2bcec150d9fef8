package com.yandex.bank.feature.card.internal.presentation.carddetails

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

/** The account whose cards the screen shows, and the card to show first, if any. */
@Parcelize
internal data class CardDetailsScreenArguments(val agreementId: String?, val cardId: String?) : ScreenParams
