package com.yandex.bank.feature.transactions.impl.data.network.dto
import com.yandex.bank.feature.transactions.impl.data.DivTransactionId

/** One transaction shown as a div ([value]). */
data class DivTransactionItem<T>(val transactionId: DivTransactionId, val value: T)
