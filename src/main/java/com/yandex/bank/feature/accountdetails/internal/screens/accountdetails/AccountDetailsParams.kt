/*
 * Parcelable screen parameters holding the agreement id whose account details get loaded.
 */
package com.yandex.bank.feature.accountdetails.internal.screens.accountdetails

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class AccountDetailsParams(
    val agreementId: String
) : ScreenParams
