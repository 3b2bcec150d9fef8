package com.yandex.bank.feature.transactions.impl.data

/** Whether a transaction shown as a div has an id, so that it can be opened. */
sealed interface DivTransactionId

object DivTransactionIdMissing : DivTransactionId

object DivTransactionIdPresent : DivTransactionId
