/*
 * Parcelable screen argument holding the id of the transaction to load.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.transaction.divkit

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class DivTransactionScreenParams(val transactionId: String) : ScreenParams
