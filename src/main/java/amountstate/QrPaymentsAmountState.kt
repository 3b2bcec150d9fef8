package amountstate

import com.yandex.bank.core.transfer.utils.domain.entities.UnconditionalLimitWidgetEntity
import com.yandex.bank.feature.qr.payments.api.data.AgreementEntity
import com.yandex.bank.feature.qr.payments.internal.screens.amount.domain.Cashback
import com.yandex.bank.feature.qr.payments.internal.screens.amount.domain.Tooltip
import com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation.AmountStatus
import java.math.BigDecimal
import qrpaymentinfo.QrPaymentsFailure

/**
 * The amount screen's state: whom the code pays ([title]), the amount typed or fixed by the code, the account it is
 * paid from ([agreement]; a code that names accounts is a C2B payment, whose amount the server checks) and how the
 * last check went ([validationState]).
 */
internal data class QrPaymentsAmountState(
    val qrcScanId: String,
    val qrcLink: String,
    val title: String?,
    val description: String?,
    val amount: BigDecimal,
    val currency: String,
    val isAmountFixed: Boolean,
    val amountStatus: AmountStatus,
    val validationState: ValidationState,
    val errorText: QrPaymentsFailure? = null,
    val agreement: AgreementEntity? = null,
    val c2bInfo: List<AgreementEntity>? = null,
    val isTooltipHidden: Boolean = false
) {
    val isC2b: Boolean get() = c2bInfo != null
}

/** How the server took the amount: not asked, being asked (over the last answer), payable, or not payable. */
internal sealed interface ValidationState {
    object Idle : ValidationState

    data class Checking(val previous: ValidationState) : ValidationState

    data class Valid(
        val cashback: Cashback?,
        val tooltip: Tooltip?,
        val limitWidget: UnconditionalLimitWidgetEntity?,
        val paymentId: String?
    ) : ValidationState

    data class Error(val limitWidget: UnconditionalLimitWidgetEntity?, val tooltip: Tooltip?) : ValidationState
}

/** What the amount screen shows. */
internal data class QrPaymentsAmountViewState(
    val title: String?,
    val description: String?,
    val amount: BigDecimal,
    val currency: String,
    val isAmountEditable: Boolean,
    val isLoading: Boolean,
    val error: String?,
    val hint: String?,
    val isPayEnabled: Boolean
)

internal fun QrPaymentsAmountState.toViewState() = QrPaymentsAmountViewState(
    title, description, amount, currency, !isAmountFixed,
    amountStatus == AmountStatus.LOADING || validationState is ValidationState.Checking,
    errorText?.message.takeIf { amountStatus == AmountStatus.FAILURE },
    when (validationState) {
        is ValidationState.Valid -> validationState.tooltip?.title
        is ValidationState.Error -> validationState.tooltip?.title
        else -> null
    },
    amountStatus == AmountStatus.DEFAULT && validationState !is ValidationState.Checking
)
