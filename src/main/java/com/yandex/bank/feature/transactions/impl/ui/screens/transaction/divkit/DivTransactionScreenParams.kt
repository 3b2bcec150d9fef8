package com.yandex.bank.feature.transactions.impl.ui.screens.transaction.divkit

import com.yandex.bank.core.navigation.ScreenParams
import kotlinx.parcelize.Parcelize

/**
 * Parcelable, so the params can be stored in a Bundle as screen arguments.
 */
@Parcelize
internal data class DivTransactionScreenParams(
    val transactionId: String
) : ScreenParams
