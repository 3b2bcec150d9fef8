package transactionsdata

import jk.DivTransactionItem

/** A page of the transactions list, each a div, and the cursor of the next page. */
data class TransactionsData(val items: List<DivTransactionItem<Any>>, val cursor: String?) {
    fun isEmpty() = items.isEmpty()
}
