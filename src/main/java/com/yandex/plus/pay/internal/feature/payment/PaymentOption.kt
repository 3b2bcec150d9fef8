package com.yandex.plus.pay.internal.feature.payment

import com.yandex.plus.pay.api.model.PlusPayCompositeOffers

typealias SilentPaymentSession = silentpayment.SilentPaymentSession

/** How a composite offer is to be paid. */
sealed class PaymentOption {
    abstract val offer: PlusPayCompositeOffers.Offer

    data class GooglePlay(override val offer: PlusPayCompositeOffers.Offer) : PaymentOption()
    data class Native(override val offer: PlusPayCompositeOffers.Offer, val nativeParams: NativeParams) : PaymentOption()
    data class MobileOperator(override val offer: PlusPayCompositeOffers.Offer) : PaymentOption()

    /** The card to pay with. */
    data class NativeParams(val paymentMethodId: String)
}
