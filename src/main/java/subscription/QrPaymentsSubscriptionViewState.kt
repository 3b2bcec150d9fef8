package subscription

import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.data.entities.QrPaymentsStatusEntity
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.data.entities.SubscriptionStatus
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.presentation.QrPaymentsSubscriptionScreenParams
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.presentation.QrPaymentsSubscriptionViewModel
import com.yandex.bank.core.mvp.SideEffect
import kotlinx.coroutines.flow.FlowCollector

/** The subscription screen's state: the merchant's request ([info]), how its confirmation went and the server's [message]. */
internal data class QrPaymentsSubscriptionViewState(
    val status: SubscriptionStatus,
    val info: QrPaymentsSubscriptionScreenParams,
    val selectedAgreementId: String?,
    val message: String?,
    val description: String?,
    val additionalData: Any?
)

/** What the subscription screen shows. */
internal data class QrPaymentsSubscriptionScreenState(
    val title: String?,
    val description: String?,
    val message: String?,
    val isProcessing: Boolean,
    val canSubscribe: Boolean
)

internal sealed interface QrPaymentsSubscriptionSideEffect : SideEffect {
    /** The screen gives way to the second factor's check. */
    object Dismiss : QrPaymentsSubscriptionSideEffect
}

/** The confirmation's answer: its status and message, a second factor the server asks for, or its refusal. */
internal class QrPaymentsSubscriptionCollector(
    private val viewModel: QrPaymentsSubscriptionViewModel
) : FlowCollector<Outcome<QrPaymentsStatusEntity>> {
    override suspend fun emit(value: Outcome<QrPaymentsStatusEntity>) {
        val state = viewModel.getState()
        when (value) {
            is Outcome.Success -> viewModel.setState(state.copy(status = value.value.status, message = value.value.message))
            is Outcome.TwoFactorRequired -> viewModel.subscriptionAuthorizationRequired(value.trackId)
            is Outcome.Failure -> viewModel.setState(state.copy(status = SubscriptionStatus.FAILED, message = value.error?.title))
        }
    }
}
