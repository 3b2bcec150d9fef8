package divtransaction

import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.OperationProgressView
import divdata.BankDivData

/** What the details screen shows: the div, an error, or a progress (none when null). */
data class DivTransactionInfoViewState(
    val divData: BankDivData?,
    val errorState: ErrorView.State?,
    val progressState: OperationProgressView.State?
)
