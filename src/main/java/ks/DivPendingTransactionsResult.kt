package ks

import jk.DivTransactionItem

/** Transactions shown as divs, and the cursor of the next page. */
data class DivPendingTransactionsResult(val items: List<DivTransactionItem<Any>>, val cursor: String?)
