package com.yandex.bank.feature.card.internal.presentation.carddeletion

import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

/** The card to delete, named by the last digits of its number, and the picture above the question. */
@Parcelize
internal data class CardDeletionScreenParams(
    val cardId: String,
    val lastPanDigits: String,
    val headerImage: ThemedImageUrlEntity?
) : ScreenParams
