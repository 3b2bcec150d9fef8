/*
 * Parcelable screen parameters carrying one agreement identifier string.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.list

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

@Parcelize
data class TransactionsParams(
    val agreementId: String
) : ScreenParams {
}
