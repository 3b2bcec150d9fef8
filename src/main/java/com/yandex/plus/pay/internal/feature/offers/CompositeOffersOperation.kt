/*
 * Holds the records of composite offer work: loading offers for a product target, filtering them,
 * and fetching an offer's details, each with a matching error record. Every variant is an
 * immutable data class that is both kotlinx-serializable and Parcelable, and each one is a
 * PlusPayOperation.
 */
package com.yandex.plus.pay.internal.feature.offers

import android.os.Parcelable
import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Being sealed, a when over these variants can be exhaustive without an else branch.
 */
internal sealed interface CompositeOffersOperation : PlusPayOperation {

    @Serializable
    @Parcelize
    data class GetOffers(
        val productTarget: String,
        val forceUpdate: Boolean,
        val offers: List<PlusPayCompositeOffers.Offer>,
    ) : CompositeOffersOperation, Parcelable

    @Serializable
    @Parcelize
    data class FilterOffers(
        val filteredOffers: List<FilteredOffer>,
    ) : CompositeOffersOperation, Parcelable {

        @Serializable
        @Parcelize
        data class FilteredOffer(
            val offer: PlusPayCompositeOffers.Offer,
            val reason: FilteredReason,
        ) : Parcelable

        /**
         * kotlinx.serialization encodes enum constants by name, so renaming one changes the
         * serialized form.
         */
        enum class FilteredReason {
            SUCCESS,
            HAS_NON_NATIVE_OPTION,
            IN_APP_WITH_OPTIONS,
            PARTNER_WITH_OPTIONS,
            UNKNOWN_TARIFF,
        }
    }

    /**
     * Both lists are stored side by side; nothing here checks that filteredOffers is a subset of
     * allOffers.
     */
    @Serializable
    @Parcelize
    data class FilterLoadedOffers(
        val allOffers: List<PlusPayCompositeOffers.Offer>,
        val filteredOffers: List<PlusPayCompositeOffers.Offer>,
    ) : CompositeOffersOperation, Parcelable

    @Serializable
    @Parcelize
    data class GetOffersError(
        val target: String,
        @Contextual val error: Throwable,
    ) : CompositeOffersOperation, Parcelable

    @Serializable
    @Parcelize
    data class GetOfferDetails(
        val offer: PlusPayCompositeOffers.Offer,
        val configuration: PlusPayOfferDetailsConfiguration,
        val details: PlusPayCompositeOfferDetails,
    ) : CompositeOffersOperation, Parcelable

    @Serializable
    @Parcelize
    data class GetOfferDetailsError(
        val offer: PlusPayCompositeOffers.Offer,
        val configuration: PlusPayOfferDetailsConfiguration,
        @Contextual val error: Throwable,
    ) : CompositeOffersOperation, Parcelable
}
