package resolvingstate

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.qr.payments.internal.screens.resolving.presentation.ResolvingStatus
import com.yandex.bank.core.mvp.StateMapper
import java.util.UUID
import ru.yandex.mobile.gasstations.R

/** The reading of one scan ([scanId]); a refusal keeps the server's [errorScreenDescription]. */
internal data class ResolvingState(
    val scanId: String = UUID.randomUUID().toString(),
    val status: ResolvingStatus = ResolvingStatus.LOADING,
    val errorScreenDescription: String? = null
)

/** A progress while the code is read, else the failure's text. */
internal data class ResolvingViewState(val isLoading: Boolean, val errorDescription: Text?)

internal class ResolvingViewStateMapper : StateMapper<ResolvingState, ResolvingViewState> {
    override fun mapToViewState(state: ResolvingState) = ResolvingViewState(
        isLoading = state.status == ResolvingStatus.LOADING,
        errorDescription = if (state.status != ResolvingStatus.FAILURE) null
        else state.errorScreenDescription?.let { Text.constant(it) } ?: Text.Resource(R.string.bank_sdk_qr_resolving_error_description)
    )
}
