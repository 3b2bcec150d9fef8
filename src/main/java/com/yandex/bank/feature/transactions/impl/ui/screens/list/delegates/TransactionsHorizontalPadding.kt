/*
 * Names the two dimen resources a transaction row can use for its left and right padding.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.list.delegates

import androidx.annotation.DimenRes
import ru.yandex.mobile.gasstations.R

enum class TransactionsHorizontalPadding(@DimenRes val padding: Int) {
    Standalone(R.dimen.bank_sdk_item_transaction_padding_horizontal),
    Widget(R.dimen.bank_sdk_item_transaction_padding_horizontal_in_widget)
}
