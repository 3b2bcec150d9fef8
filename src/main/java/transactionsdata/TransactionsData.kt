package transactionsdata

import com.yandex.bank.feature.transactions.impl.data.network.dto.DivTransactionItem

/** A page of the transactions list, each a div, and the cursor of the next page. */
data class TransactionsData(val items: List<DivTransactionItem<Any>>, val cursor: String?) {
    fun isEmpty() = items.isEmpty()
}
