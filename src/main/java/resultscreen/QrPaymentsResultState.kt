package resultscreen

import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.qr.payments.internal.screens.result.data.entities.QrPaymentsResultEntity
import com.yandex.bank.feature.qr.payments.internal.screens.result.data.entities.ResultStatus
import com.yandex.bank.feature.qr.payments.internal.screens.result.presentation.QrPaymentsResultViewModel
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.data.entities.QrPaymentsStatusEntity
import com.yandex.bank.feature.qr.payments.internal.screens.subscription.data.entities.SubscriptionStatus
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.core.mvp.SideEffect
import com.yandex.bank.core.mvp.StateMapper
import images.ImageModel
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector

/** The switch that subscribes the payment's merchant, as the result shows it. */
internal data class SubscriptionWidget(val title: String, val isSubscriptionEnabled: Boolean, val isLoading: Boolean = false)

/**
 * The result screen's state: the payment of [amount] [currency] to [title] and how far it went ([status]); each
 * confirmation is sent once under [idempotencyToken].
 */
internal data class QrPaymentsResultState(
    val currency: String,
    val message: Text?,
    val title: String?,
    val subtitle: String?,
    val logo: ImageModel?,
    val subscriptionWidget: SubscriptionWidget?,
    val status: ResultStatus,
    val checkId: String?,
    val isConfirmV3: Boolean,
    val amount: String,
    val description: String?,
    val paymentId: String?,
    val verificationToken: String?,
    val toolbar: ToolbarView.State,
    val isSubscriptionAvailable: Boolean,
    val idempotencyToken: String = UUID.randomUUID().toString(),
    val subscriptionToken: String = UUID.randomUUID().toString()
)

/** What the result screen shows. */
internal data class QrPaymentsResultViewState(
    val toolbar: ToolbarView.State,
    val amount: String,
    val title: String?,
    val subtitle: String?,
    val isProcessing: Boolean
)

internal class ResultMapper : StateMapper<QrPaymentsResultState, QrPaymentsResultViewState> {
    override fun mapToViewState(state: QrPaymentsResultState) = QrPaymentsResultViewState(
        state.toolbar, "${state.amount} ${state.currency}", state.title, state.subtitle ?: state.description,
        state.status == ResultStatus.PROCESSING
    )
}

/** A message the result screen shows once. */
internal data class ErrorMessageEvent(val text: Text) : SideEffect

/** A payment's steps: its result, a second factor the server asks for, or its refusal (a failed payment). */
internal open class StatusesCollector(private val viewModel: QrPaymentsResultViewModel) : FlowCollector<Outcome<QrPaymentsResultEntity>> {
    override suspend fun emit(value: Outcome<QrPaymentsResultEntity>) = when (value) {
        is Outcome.Success -> viewModel.handlePaymentResult(value.value)
        is Outcome.TwoFactorRequired -> viewModel.paymentConfirmAuthorizationRequired(value.trackId)
        is Outcome.Failure -> viewModel.handlePaymentResult(QrPaymentsResultEntity(ResultStatus.FAILED, title = value.error?.title))
    }
}

/** The confirmation of a checked payment: its steps, as [StatusesCollector] takes them. */
internal class ConfirmCollector(viewModel: QrPaymentsResultViewModel) : StatusesCollector(viewModel)

/** The merchant's subscription from the result: its message, a second factor, or its refusal. */
internal class SubscriptionCollector(private val viewModel: QrPaymentsResultViewModel) : FlowCollector<Outcome<QrPaymentsStatusEntity>> {
    override suspend fun emit(value: Outcome<QrPaymentsStatusEntity>) = when (value) {
        is Outcome.Success -> viewModel.showSubscriptionMessage(value.value.status)
        is Outcome.TwoFactorRequired -> viewModel.subscriptionAuthorizationRequired(value.trackId)
        is Outcome.Failure -> viewModel.showSubscriptionMessage(SubscriptionStatus.FAILED)
    }
}
