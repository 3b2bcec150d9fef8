package transactionsinfo

import com.yandex.bank.feature.transactions.impl.data.DivPendingTransactionsResult
import transactionsdata.TransactionsData

/** The transactions summary: its title and subtitle, and the pending transactions as divs. */
data class TransactionsInfo(
    val title: String?,
    val subtitle: String?,
    val pendingCheckResult: DivPendingTransactionsResult
) {
    /** The first page of the transactions list. */
    val transactions: TransactionsData get() = TransactionsData(pendingCheckResult.items, pendingCheckResult.cursor)
}
