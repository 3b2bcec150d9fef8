package com.yandex.bank.feature.card.internal.presentation.cardactivation

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

/** The account whose card is activated, and the promo the activation came from, if any. */
@Parcelize
internal data class CardActivationScreenParams(val agreementId: String?, val promoId: String?) : ScreenParams
