package com.yandex.bank.feature.transactions.impl.data.network.dto
import ks.DivTransactionId

/** One transaction shown as a div ([value]). */
data class DivTransactionItem<T>(val transactionId: DivTransactionId, val value: T)
