/*
 * Holds everything the SBPay enrolment screen draws, as one value; a new state replaces the old
 * one whole.
 */
package fpspay

import com.yandex.bank.core.transfer.utils.TransferToolbarView
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.paymentmethod.SelectPaymentMethodView
import images.ImageModel

/** What the SBPay enrolment screen shows; [accountSelection] is the open account sheet. */
data class FpsPayEnrollViewState(
    val toolbarState: TransferToolbarView.State,
    val image: ImageModel,
    val title: Text,
    val description: Text,
    val buttonDescription: String?,
    val buttonState: BankButtonView.State,
    val accountSelection: AccountSelection?
) {
    /**
     * The sheet's rows; a null accountSelection in the state means no sheet is shown.
     */
    data class AccountSelection(val items: List<SelectPaymentMethodView.Item>)
}
