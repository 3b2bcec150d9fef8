/*
 * State types of the QR payment amount screen. The main state bundles the entered amount as a
 * BigDecimal, its status, the currency text and the state of each widget, most of them nullable.
 * Smaller classes group the widgets, cashback, tooltip and payment-method list, and a sealed
 * interface lists what the pay button checks before paying.
 */
package viewstate

import bottomsheet.BottomSheetAccountItem
import com.yandex.bank.core.transfer.utils.UnconditionalWidget
import com.yandex.bank.core.transfer.utils.TransferToolbarView
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation.AmountStatus
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.StadiumButtonView
import com.yandex.bank.widgets.common.WidgetView
import com.yandex.bank.widgets.common.paymentmethod.SelectPaymentMethodView
import images.ImageModel
import java.math.BigDecimal

/** What the QR amount screen shows. */
internal data class AmountViewState(
    val amount: BigDecimal,
    val status: AmountStatus,
    val errorState: ErrorView.State?,
    val currencyText: String,
    val toolbarState: TransferToolbarView.State,
    val paymentPurpose: String?,
    val stadiumButtonState: StadiumButtonView.State?,
    val widgetsState: WidgetsState,
    val cashback: CashbackState?,
    val tooltip: TooltipState?,
    val paymentMethods: PaymentMethodsState?
)

internal data class WidgetsState(val widget: WidgetView.State?, val unconditionalWidget: UnconditionalWidget.State?)

/**
 * Cashback needs all three parts; unlike the tooltip's, none may be null.
 */
internal data class CashbackState(val image: ImageModel, val title: Text, val subtitle: Text)

internal data class TooltipState(val title: Text?, val subtitle: Text?, val icon: ImageModel?)

internal data class PaymentMethodsState(val items: List<SelectPaymentMethodView.Item>)

/** The account picked in the payment-method sheet. */
internal data class BottomSheetState(val account: BottomSheetAccountItem)

/** What the pay button asks before paying: nothing more than the amount's check, or a BNPL or installments offer. */
internal sealed interface ValidationState {
    /**
     * None and Limits are singletons, so they compare by identity and hold no data.
     */
    object None : ValidationState
    object Limits : ValidationState
    /**
     * Bnpl and Installments each carry an optional tooltip that names a link only by its key.
     */
    data class Bnpl(val tooltip: LinkTooltip?) : ValidationState
    data class Installments(val tooltip: LinkTooltip?) : ValidationState

    data class LinkTooltip(val linkKey: String)
}
