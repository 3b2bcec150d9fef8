/*
 * Routes the generic payment-method listener's callbacks to this sheet's own methods; close and
 * show-all do nothing by default.
 */
package selectpaymentmethod

import paymentmethods.AccountPaymentMethodEntity
import paymentmethodui.PaymentMethodListener

/** Hears the account-selection sheet; the account picked goes to [onSelectedAccountChanged]. */
interface SelectPaymentMethodListener : PaymentMethodListener {
    fun onSelectedAccountChanged(accountPaymentMethodEntity: AccountPaymentMethodEntity)
    fun onTopupClick()
    fun onPayClick()
    fun onSettingsClick()

    /**
     * Implementers hear a picked account only through onSelectedAccountChanged, unless they
     * override this.
     */
    override fun onAccountSelected(accountPaymentMethodEntity: AccountPaymentMethodEntity) = onSelectedAccountChanged(accountPaymentMethodEntity)
    override fun onTopUpClick() = onTopupClick()
    override fun onCloseClick() = Unit
    override fun onShowAllClick() = Unit
}
