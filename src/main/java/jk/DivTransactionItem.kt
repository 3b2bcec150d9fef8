package jk

import ks.DivTransactionId

/** One transaction shown as a div ([value]). */
data class DivTransactionItem<T>(val transactionId: DivTransactionId, val value: T)
