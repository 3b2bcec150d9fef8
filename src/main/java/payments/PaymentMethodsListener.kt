/*
 * Declares the callbacks a payment-methods sheet makes to its host: adding a card, choosing a card
 * or account method, extra buttons, retry, and the sheet being shown or closed.
 */
package payments

import paymentmethods.AccountPaymentMethodEntity
import paymentmethods.AdditionalButtonEntity
import paymentmethods.PaymentMethodEntity

/** What a sheet of payment methods tells the screen under it. */
internal interface PaymentMethodsListener {
    fun onAddCardClick()
    fun onPaymentMethodSelected(paymentMethodEntity: PaymentMethodEntity)
    fun onPaymentMethodsClosed()
    fun onAdditionalButtonClick(additionalButtonEntity: AdditionalButtonEntity)
    fun onRetryClick()
    fun onPaymentMethodsShown()
    fun onAccountPaymentMethodSelected(accountPaymentMethodEntity: AccountPaymentMethodEntity)
}
