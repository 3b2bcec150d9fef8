/*
 * Parcelable navigation parameters carrying the trust card id for the rename screen.
 */
package com.yandex.bank.feature.card.api

import com.yandex.bank.core.navigation.ScreenParams

import kotlinx.parcelize.Parcelize

@Parcelize
data class CardRenameScreenParams(
    val trustCardId: String
) : ScreenParams
