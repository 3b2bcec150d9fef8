/*
 * Narrows the payment sheet's listener to the QR amount screen's needs: its own account,
 * fast-payment and list callbacks, plus two inherited ones left abstract.
 */
package listeners

import bottomsheet.BottomSheetAccountItem
import paymentmethodui.PaymentMethodListener
import paymentmethods.AccountPaymentMethodEntity
import paymentmethods.AdditionalButtonEntity
import paymentmethods.PaymentMethodEntity

/** Hears the QR amount screen's payment-method sheet; the account picked goes to [onSelectedAccountChanged]. */
interface SelectPaymentMethodListener : PaymentMethodListener {
    fun onSelectedAccountChanged(accountPaymentMethodEntity: BottomSheetAccountItem)
    fun onSbpClick()
    fun onPaymentMethodsClick()
    fun onPaymentMethodsUpdated()

    /**
     * Empty by default, so implementers see account picks only through onSelectedAccountChanged
     * unless they override this.
     */
    override fun onAccountSelected(accountPaymentMethodEntity: AccountPaymentMethodEntity) = Unit
    override fun onAdditionalButtonClick(additionalButtonEntity: AdditionalButtonEntity)
    override fun onPaymentMethodSelected(paymentMethodEntity: PaymentMethodEntity)
    override fun onCloseClick() = Unit
    override fun onAddCardClick() = Unit
    override fun onShowAllClick() = Unit
}
