package divtransactions

import transactionsdata.TransactionsData

/** A page of the default account's transactions as divs: [limit] of them from [cursor], with up to [pendingLimit] pending ones. */
interface GetDivTransactionsInteractor {
    suspend fun getTransactions(limit: Int, cursor: String?, pendingLimit: Int?): Result<TransactionsData>
}
