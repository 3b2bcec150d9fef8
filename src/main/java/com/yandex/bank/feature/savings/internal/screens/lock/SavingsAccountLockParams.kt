/*
 * Parcelable lock-screen arguments: optional title and subtitle text, plus the agreement whose
 * money gets locked.
 */
package com.yandex.bank.feature.savings.internal.screens.lock

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class SavingsAccountLockParams(
    val title: String?,
    val subtitle: String?,
    val agreementId: String
) : ScreenParams
