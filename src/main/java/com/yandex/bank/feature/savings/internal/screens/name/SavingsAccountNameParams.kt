/*
 * Parcelable rename-screen arguments: optional title, subtitle and current name, plus the
 * agreement to rename.
 */
package com.yandex.bank.feature.savings.internal.screens.name

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class SavingsAccountNameParams(
    val title: String?,
    val subtitle: String?,
    val currentName: String?,
    val agreementId: String
) : ScreenParams
