/*
 * Serializable, parcelable trace records of the offers pipeline. Each record holds a step's inputs
 * next to its outputs, so a trace shows what every step kept, dropped or added.
 */
package com.yandex.plus.pay.internal.feature.offers

import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.pay.api.model.PlusPayOffers
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/** Trace events of loading a product target's offers and preparing them for this device. */
internal sealed interface OffersOperation : PlusPayOperation {

    /**
     * Records the request (target, product-id filter, whether it was the fallback target) together
     * with both offer lists it returned.
     */
    @Serializable
    @Parcelize
    data class GetOffers(
        val productTarget: String,
        val filterProductIds: List<String>,
        val isFallbackTarget: Boolean,
        val offers: List<PlusPayOffers.PlusPayOffer>,
        val operatorOffers: List<PlusPayOffers.PlusPayOperatorOffer>,
    ) : OffersOperation

    @Serializable
    @Parcelize
    data class GetOffersError(@Contextual val error: Throwable) : OffersOperation

    /**
     * Keeps the list both before and after filtering, so the difference shows what this device
     * cannot use.
     */
    @Serializable
    @Parcelize
    data class GetSupportedOffers(
        val offers: List<PlusPayOffers.PlusPayOffer>,
        val supportedOffers: List<PlusPayOffers.PlusPayOffer>,
    ) : OffersOperation

    @Serializable
    @Parcelize
    data class GetFallbackOffers(val fallbackTarget: String, val offers: List<PlusPayOffers.PlusPayOffer>) : OffersOperation

    /**
     * Records the offers, the Google Play product ids they were merged with, the result, and
     * whether in-app offers were removed.
     */
    @Serializable
    @Parcelize
    data class MergeOffers(
        val offers: List<PlusPayOffers.PlusPayOffer>,
        val googlePlayProducts: List<String>,
        val mergedOffers: List<PlusPayOffers.PlusPayOffer>,
        val inAppOffersRemoved: Boolean,
    ) : OffersOperation

    /**
     * The final step for a target, keeping both the raw and the prepared lists of plain and
     * operator offers.
     */
    @Serializable
    @Parcelize
    data class GetInternalOffers(
        val offers: List<PlusPayOffers.PlusPayOffer>,
        val operatorOffers: List<PlusPayOffers.PlusPayOperatorOffer>,
        val target: String,
        val preparedOffers: List<PlusPayOffers.PlusPayOffer>,
        val preparedOperatorOffers: List<PlusPayOffers.PlusPayOperatorOffer>,
    ) : OffersOperation
}
