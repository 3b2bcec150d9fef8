/*
 * Gson models of the offers answer: a batch of subscription offers, each with its purchase options
 * and prices, plus operator offers with optional styles. Every field reads the JSON key named in
 * its SerializedName.
 */
package com.yandex.plus.pay.internal.network.dto

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/** The backend's offers for a product target; periods are ISO-8601 durations ("P1M"). */
internal data class OffersDto(
    @SerializedName("offersBatchId") val offersBatchId: String,
    @SerializedName("offers") val offers: List<OfferDto>,
    @SerializedName("operatorOffers") val operatorOffers: List<OperatorOfferDto>,
)

/**
 * Gson fills this class reflectively, so a non-null Kotlin field such as title, features or
 * purchaseOptions can still hold null when the JSON lacks its key. Kotlin does not catch that at
 * parse time; it surfaces only when the field is used.
 */
internal data class OfferDto(
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String?,
    @SerializedName("introPeriodCount") val introPeriodCount: Int?,
    @SerializedName("commonPeriodDuration") val commonPeriodDuration: String,
    @SerializedName("features") val features: List<String>,
    @SerializedName("familySubscription") val familySubscription: Boolean,
    @SerializedName("legalInfo") val legalInfo: String?,
    @SerializedName("customViewPayload") val customViewPayload: String?,
    @SerializedName("licenceTextParts") val licenceTextParts: List<LicenceTextPartDto>?,
    @SerializedName("trialPeriodDuration") val trialPeriodDuration: String?,
    @SerializedName("introPeriodDuration") val introPeriodDuration: String?,
    @SerializedName("purchaseOptions") val purchaseOptions: List<PurchaseOptionDto>,
)

/**
 * One piece of the licence text. Either its text or its url may be absent.
 */
internal data class LicenceTextPartDto(@SerializedName("text") val text: String?, @SerializedName("url") val url: String?)

/**
 * One way to buy the offer, with a required price. vendor, introPrice and both texts may be null,
 * and the same reflective-null caveat applies to the required fields.
 */
internal data class PurchaseOptionDto(
    @SerializedName("offerId") val offerId: String,
    @SerializedName("offerPositionId") val offerPositionId: String,
    @SerializedName("vendor") val vendor: VendorTypeDto?,
    @SerializedName("preferred") val preferred: Boolean,
    @SerializedName("price") val price: PriceDto,
    @SerializedName("introPrice") val introPrice: PriceDto?,
    @SerializedName("offerText") val offerText: String?,
    @SerializedName("offerAdditionalText") val offerAdditionalText: String?,
)

/**
 * BigDecimal keeps the amount exact, so 299.90 is held without binary rounding. The currency is
 * the backend's string, used unchanged.
 */
internal data class PriceDto(@SerializedName("value") val value: BigDecimal, @SerializedName("currency") val currency: String)

/**
 * An entry of operatorOffers with its display texts and features. styles may be null, in which
 * case no colours or logos come with it.
 */
internal data class OperatorOfferDto(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("offerPositionId") val offerPositionId: String,
    @SerializedName("offerText") val offerText: String?,
    @SerializedName("offerSubText") val offerSubText: String?,
    @SerializedName("details") val details: String?,
    @SerializedName("paymentRegularity") val paymentRegularity: String?,
    @SerializedName("features") val features: List<String>,
    @SerializedName("styles") val styles: OperatorOfferStylesDto?,
)

/** Logos are URLs ("%%" stands for the size alias), colours "#RRGGBB" or "#AARRGGBB". */
internal data class OperatorOfferStylesDto(
    @SerializedName("logo") val logo: String?,
    @SerializedName("darkLogo") val darkLogo: String?,
    @SerializedName("textColor") val textColor: String?,
    @SerializedName("subtitleTextColor") val subtitleTextColor: String?,
    @SerializedName("separatorColor") val separatorColor: String?,
    @SerializedName("backgroundColor") val backgroundColor: String?,
    @SerializedName("actionButtonTitleColor") val actionButtonTitleColor: String?,
    @SerializedName("actionButtonStrokeColor") val actionButtonStrokeColor: String?,
    @SerializedName("actionButtonBackgroundColor") val actionButtonBackgroundColor: String?,
)
