/*
 * Parcelable inputs for the close-account screen: agreementId picks the account to close, and the
 * nullable texts, image and flag only seed the initial screen state.
 */
package com.yandex.bank.feature.savings.internal.screens.close

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

@Parcelize
data class SavingsAccountCloseParams(
    val title: String?,
    val subtitle: String?,
    val agreementId: String,
    val imageUrl: String?,
    val actionButtonTitle: String?,
    val secondaryButtonTitle: String?,
    val showSecondary: Boolean?,
) : ScreenParams
