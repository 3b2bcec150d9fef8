/*
 * Defines parcelable analytics events for offers, one sent when an offer is shown and one when it
 * is clicked.
 */
package com.yandex.plus.pay.api.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

public sealed interface PlusPayOffersAnalyticsTicket : Parcelable {

    @Parcelize
    public class OfferShown(
        val offer: PlusPayCompositeOffers.Offer,
        val place: String?,
        val page: String?,
        val from: String?,
    ) : PlusPayOffersAnalyticsTicket

    @Parcelize
    public class OfferClicked(
        val offer: PlusPayCompositeOffers.Offer,
        val place: String?,
        val page: String?,
        val from: String?,
    ) : PlusPayOffersAnalyticsTicket
}
