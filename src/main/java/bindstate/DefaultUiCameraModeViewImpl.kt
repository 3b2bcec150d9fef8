package bindstate

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.mvp.StateMapper
import ru.yandex.mobile.gasstations.R

/**
 * The card-binding screen's state, with the message and button text it shows.
 */
sealed class DefaultUiCameraModeViewImpl(val statusMessage: Text?, val buttonText: Text?) {

    object Idle : DefaultUiCameraModeViewImpl(null, Text.Resource(R.string.bank_sdk_bind_trust_button))

    object Loading : DefaultUiCameraModeViewImpl(null, null)

    object Success : DefaultUiCameraModeViewImpl(
        Text.Resource(R.string.bank_sdk_bind_trust_success),
        Text.Resource(R.string.bank_sdk_bind_trust_done)
    )

    object Error : DefaultUiCameraModeViewImpl(
        Text.Resource(R.string.bank_sdk_bind_trust_error),
        Text.Resource(R.string.bank_sdk_bind_trust_retry)
    )
}

/**
 * The screen shows the state as it is.
 */
object EventLogger : StateMapper<DefaultUiCameraModeViewImpl, DefaultUiCameraModeViewImpl> {
    override fun mapToViewState(state: DefaultUiCameraModeViewImpl) = state
}
