/*
 * Replaces only the transactions' load state in the dashboard store, keeping every other field.
 */
package stateutils

import com.yandex.bank.feature.transactions.api.entities.TransactionsState
import dashboardstate.DashboardStateStore

fun DashboardStateStore.setTransactionsState(loadState: TransactionsState) =
    updateState(state.copy(transactions = state.transactions.copy(loadState = loadState)))
