/*
 * Declares the calls a payment-method picker makes back to its screen: choosing a method or
 * account, closing, adding a card, topping up, showing all methods, or pressing an extra button.
 */
package paymentmethodui

import paymentmethods.AccountPaymentMethodEntity
import paymentmethods.AdditionalButtonEntity
import paymentmethods.PaymentMethodEntity

/** What the payment-method picker tells its screen. */
interface PaymentMethodListener {
    fun onAccountSelected(accountPaymentMethodEntity: AccountPaymentMethodEntity)
    fun onAdditionalButtonClick(additionalButtonEntity: AdditionalButtonEntity)
    fun onTopUpClick()
    fun onCloseClick()
    fun onAddCardClick()
    fun onPaymentMethodSelected(paymentMethodEntity: PaymentMethodEntity)
    fun onShowAllClick()
}
