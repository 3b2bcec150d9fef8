package com.yandex.bank.feature.transactions.impl.data

import com.yandex.bank.feature.transactions.impl.data.network.dto.DivTransactionItem

/** Transactions shown as divs, and the cursor of the next page. */
data class DivPendingTransactionsResult(val items: List<DivTransactionItem<Any>>, val cursor: String?)
