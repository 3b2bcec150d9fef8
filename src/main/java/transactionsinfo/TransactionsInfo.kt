package transactionsinfo

import ks.DivPendingTransactionsResult

/** The transactions summary: its title and subtitle, and the pending transactions as divs. */
data class TransactionsInfo(
    val title: String?,
    val subtitle: String?,
    val pendingCheckResult: DivPendingTransactionsResult
)
