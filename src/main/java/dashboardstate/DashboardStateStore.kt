package dashboardstate

import com.yandex.bank.core.common.domain.entities.BalanceEntity
import com.yandex.bank.feature.transactions.api.entities.TransactionsState
import transactionsdata.TransactionsData

/** The dashboard's state, held by its view model, which its interactors read and replace. */
interface DashboardStateStore {
    val state: DashboardState
    fun updateState(state: DashboardState)
}

/** The account's [balance] (null until loaded), the error of its last load, and the transactions loaded so far. */
data class DashboardState(
    val balance: BalanceEntity? = null,
    val error: Throwable? = null,
    val transactions: DashboardTransactions = DashboardTransactions()
)

/** The pages of transactions loaded so far and how the last page load went. */
data class DashboardTransactions(
    val data: TransactionsData = TransactionsData(emptyList(), null),
    val loadState: TransactionsState = TransactionsState.IDLE
) {
    fun withData(data: TransactionsData, state: TransactionsState) = DashboardTransactions(data, state)
}
