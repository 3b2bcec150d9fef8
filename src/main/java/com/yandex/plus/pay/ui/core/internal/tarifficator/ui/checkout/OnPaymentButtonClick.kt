/*
 * Starts a payment for the context's purchase in a way that depends on the offer's vendor. Native
 * offers need a payment method. If none is selected, one is requested for the offer's currency.
 * Google Play, mobile operator and unknown vendors start at once. Any other vendor value returns
 * without starting anything.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.checkout

import checkoutmodel.CheckoutContent
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import offers.getOfferCurrency
import offers.getOfferVendor

internal suspend fun CheckoutViewModel.onPaymentButtonClick(checkoutContent: CheckoutContent) {
        val checkoutContext = this.contextHolder.context
        val purchase = checkoutContext.purchase
        when (getOfferVendor(purchase.offer)) {
            PlusPayCompositeOffers.Offer.Vendor.NATIVE -> {
                // Native payments need a method; fetch one when none is selected yet
                if (checkoutContext.paymentMethods.selectedMethod == null) {
                    val selectedMethod = this.paymentMethodProvider.getPaymentMethod(getOfferCurrency(purchase.offer))
                    // If the provider returns no method, the click has no effect.
                    if (selectedMethod != null) {
                        // copy gives a new purchase with the method id set, and the context's
                        // purchase is left as it is.
                        this.startPayment(purchase.copy(paymentMethodId = selectedMethod.id), checkoutContent)
                    }
                } else {
                    this.startPayment(purchase, checkoutContent)
                }
            }
            PlusPayCompositeOffers.Offer.Vendor.GOOGLE_PLAY,
            PlusPayCompositeOffers.Offer.Vendor.MOBILE_OPERATOR,
            PlusPayCompositeOffers.Offer.Vendor.UNKNOWN -> {
                this.startPayment(purchase, checkoutContent)
            }
            else -> return
        }
    }
