package divtransaction

import resource.Resource
import transactionsdata.TransactionDivInfo

/** The transaction's details screen: its div, while it loads or after it failed. */
data class DivTransactionInfoState(val info: Resource<TransactionDivInfo>)
