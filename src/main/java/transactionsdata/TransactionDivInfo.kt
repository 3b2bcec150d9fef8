package transactionsdata

import divdata.BankDivData

/** A transaction's details as the server lays them out: a div. */
data class TransactionDivInfo(val divData: BankDivData)
