package amountstate

import com.yandex.bank.core.transfer.utils.domain.entities.UnconditionalLimitWidgetEntity
import com.yandex.bank.feature.qr.payments.api.data.AgreementEntity
import com.yandex.bank.feature.qr.payments.internal.screens.amount.domain.Cashback
import com.yandex.bank.feature.qr.payments.internal.screens.amount.domain.Tooltip
import com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation.AmountStatus
import java.math.BigDecimal
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.transfer.utils.TransferToolbarView
import com.yandex.bank.core.transfer.utils.domain.entities.toStateOrNull
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.StadiumButtonView
import images.ImageModel
import ru.yandex.mobile.gasstations.R
import viewstate.AmountViewState
import viewstate.BottomSheetState
import viewstate.CashbackState
import viewstate.TooltipState
import viewstate.WidgetsState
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
    val isTooltipHidden: Boolean = false,
    val shouldReload: Boolean = true,
    val bottomSheetState: BottomSheetState? = null,
    val validationType: viewstate.ValidationState = viewstate.ValidationState.None
) {
    val isC2b: Boolean get() = c2bInfo != null

    /** A C2B payment's amount is checked by the server before it is paid. */
    val hasValidation: Boolean get() = isC2b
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
internal typealias QrPaymentsAmountViewState = AmountViewState

internal fun QrPaymentsAmountState.toViewState(): AmountViewState {
    // While a check runs, the last answer stays shown.
    val check = (validationState as? ValidationState.Checking)?.previous ?: validationState
    val tooltip = (check as? ValidationState.Valid)?.tooltip ?: (check as? ValidationState.Error)?.tooltip
    val limit = (check as? ValidationState.Valid)?.limitWidget ?: (check as? ValidationState.Error)?.limitWidget
    return AmountViewState(
        amount = amount,
        status = amountStatus,
        errorState = ErrorView.State(title = errorText?.message?.let { Text.Constant(it) })
            .takeIf { amountStatus == AmountStatus.FAILURE },
        currencyText = NumberFormatUtils.getCurrencySymbol(currency),
        toolbarState = TransferToolbarView.State.Data(Text.Constant(title.orEmpty()), description?.let { Text.Constant(it) }),
        paymentPurpose = description,
        stadiumButtonState = StadiumButtonView.State(Text.Resource(R.string.bank_sdk_qr_payment_pay), null, null),
        widgetsState = WidgetsState(null, limit?.toStateOrNull()),
        cashback = (check as? ValidationState.Valid)?.cashback?.let {
            CashbackState(it.image.toImageModel { url -> ImageModel.Url(url) } ?: return@let null, Text.Constant(it.title), Text.Constant(it.amount))
        },
        tooltip = tooltip?.takeIf { !isTooltipHidden }?.let { TooltipState(Text.Constant(it.title), it.actionText?.let { text -> Text.Constant(text) }, null) },
        paymentMethods = null
    )
}
