package mappers

import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.OperationProgressView
import divtransaction.DivTransactionInfoState
import divtransaction.DivTransactionInfoViewState
import com.yandex.bank.core.mvp.StateMapper
import resource.Resource
import ru.yandex.mobile.gasstations.R

/**
 * The transaction's details: the div once loaded; an error, with a support button when the server
 * gave a link for it; a progress while loading.
 */
object ViewStateMappers : StateMapper<DivTransactionInfoState, DivTransactionInfoViewState> {
    override fun mapToViewState(state: DivTransactionInfoState): DivTransactionInfoViewState = when (val info = state.info) {
        is Resource.Loading -> DivTransactionInfoViewState(null, null, OperationProgressView.State.Loading)
        is Resource.Success -> DivTransactionInfoViewState(info.data.divData, null, null)
        is Resource.Error -> DivTransactionInfoViewState(
            divData = null,
            errorState = ErrorView.State(
                info.throwable,
                (info.throwable as? FailDataException)?.deeplink()?.let { Text.Resource(R.string.bank_sdk_error_support) }
            ),
            progressState = null
        )
    }
}
