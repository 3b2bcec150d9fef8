/*
 * Holds one tariff purchase: the chosen composite offer, its optional details, an optional payment
 * method id, the current result status and the flow type. getPaymentType maps the offer's vendor
 * to a payment type and returns null for vendors that have none.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.data.common

import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.internal.tarifficator.getVendor

internal data class TarifficatorPurchase(
    val offer: PlusPayCompositeOffers.Offer,
    val offerDetails: PlusPayCompositeOfferDetails?,
    val paymentMethodId: String?,
    val status: PurchaseStatus,
    val type: Type,
) {

    enum class Type {
        DEFAULT,
        SILENT,
        UPSALE,
    }

    /**
     * Native offers carry paymentMethodId as given, even when it is null. Google Play always maps
     * to InApp. Mobile operator, partner and unknown vendors yield null.
     */
    fun getPaymentType(): PlusPayPaymentType? = when (offer.getVendor()) {
        PlusPayCompositeOffers.Offer.Vendor.NATIVE -> {
            PlusPayPaymentType.Native(paymentMethodId)
        }
        PlusPayCompositeOffers.Offer.Vendor.GOOGLE_PLAY -> {
            PlusPayPaymentType.InApp
        }
        PlusPayCompositeOffers.Offer.Vendor.MOBILE_OPERATOR,
        PlusPayCompositeOffers.Offer.Vendor.PARTNER,
        PlusPayCompositeOffers.Offer.Vendor.UNKNOWN,
        -> {
            null
        }
    }

    /**
     * A purchase stays Idle until it has an outcome, and a Success may have no invoice id.
     */
    sealed interface PurchaseStatus {

        object Idle : PurchaseStatus

        data class Success(val invoiceId: String?) : PurchaseStatus

        data class Error(val reason: PlusPaymentFlowErrorReason) : PurchaseStatus
    }
}
