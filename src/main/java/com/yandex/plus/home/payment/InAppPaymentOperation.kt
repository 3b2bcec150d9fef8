/*
 * Records the outcomes of an in-app subscription purchase as values: a purchase, a cancellation,
 * or an error. All three carry the same button type, purchase option and client place, and the
 * error case adds a status. Being serializable and parcelable, each value can be encoded or put in
 * an Android bundle.
 */
package com.yandex.plus.home.payment

import android.os.Parcelable
import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.home.analytics.payment.PlusPaymentStat
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Sealed, so a `when` over these operations covers every case without an else branch.
 */
internal sealed interface InAppPaymentOperation : PlusPayOperation {

    @Serializable
    @Parcelize
    data class PurchaseSubscription(
        val buttonType: PlusPaymentStat.ButtonType,
        val purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        val clientPlace: String
    ) : InAppPaymentOperation, Parcelable

    @Serializable
    @Parcelize
    data class PurchaseSubscriptionCancelled(
        val buttonType: PlusPaymentStat.ButtonType,
        val purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        val clientPlace: String
    ) : InAppPaymentOperation, Parcelable

    /**
     * The status is nullable, so an error can be recorded without any status text.
     */
    @Serializable
    @Parcelize
    data class PurchaseSubscriptionError(
        val buttonType: PlusPaymentStat.ButtonType,
        val purchaseOption: PlusPaySdkAdapter.ProductOffer.PurchaseOption,
        val clientPlace: String,
        val status: String?
    ) : InAppPaymentOperation, Parcelable
}
