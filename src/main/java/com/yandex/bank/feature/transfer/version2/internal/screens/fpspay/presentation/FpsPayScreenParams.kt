/*
 * Parcelable screen parameters that carry only the token intent id the screen opens with.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

@Parcelize
data class FpsPayScreenParams(val tokenIntentId: String) : ScreenParams
