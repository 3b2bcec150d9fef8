package com.yandex.plus.pay.internal.model

import android.os.Parcelable
import com.yandex.plus.pay.api.model.PlusPayLegalInfo
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/** What the checkout shows of a composite offer: its tariff and options, the legal text and the payment lines. */
@Serializable
@Parcelize
public data class PlusPayCompositeOfferDetails(
    val tariffDetails: Details?,
    val optionOffersDetails: List<Details>,
    val legalInfo: PlusPayLegalInfo?,
    val paymentText: PaymentText,
    val successScreen: SuccessScreen = SuccessScreen(null, null),
    /** Whether the backend may pay the offer silently; it says so only when asked (else null). */
    val isSilentInvoiceAvailable: Boolean? = null,
) : Parcelable {

    @Serializable
    @Parcelize
    public data class Details(
        val title: String,
        val text: String?,
        val additionText: String?,
        val lightImageUrl: String?,
        val darkImageUrl: String?,
    ) : Parcelable

    @Serializable
    @Parcelize
    public data class PaymentText(val firstPaymentText: String?, val nextPaymentText: String?) : Parcelable

    /** What the success screen says once the offer is paid. */
    @Serializable
    @Parcelize
    public data class SuccessScreen(val title: String?, val message: String?) : Parcelable
}
