/*
 * Holds the JSON request bodies for CardApi and PciDssCardApi. Moshi generates an adapter for each
 * class, and @Json fixes each snake_case key. Renaming a Kotlin property therefore leaves the wire
 * format unchanged, but renaming a key changes what the server receives.
 */
package com.yandex.bank.feature.card.internal.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.feature.card.api.entities.BankCardStatusEntity

/**
 * Body of the pci claim call, carrying the full number and CVV. CardActivationViewModel strips
 * every non-digit from both before sending.
 */
@JsonClass(generateAdapter = true)
internal data class ClaimCardRequest(
    @Json(name = "number") val number: String,
    @Json(name = "cvv") val cvv: String,
    @Json(name = "agreement_id") val agreementId: String
)

/**
 * The card that createApplication opens an application for.
 */
@JsonClass(generateAdapter = true)
internal data class CreateApplicationRequest(@Json(name = "card_id") val cardId: String)

/**
 * The application whose status getApplicationStatus returns.
 */
@JsonClass(generateAdapter = true)
internal data class GetApplicationStatusRequest(@Json(name = "application_id") val applicationId: String)

/**
 * Used by both get_details versions.
 */
@JsonClass(generateAdapter = true)
internal data class BankCardDetailsRequest(@Json(name = "card_id") val cardId: String)

/**
 * The agreement whose claim texts are fetched.
 */
@JsonClass(generateAdapter = true)
internal data class CardClaimingStaticInfoRequest(@Json(name = "agreement_id") val agreementId: String)

/**
 * Declares device_id before wallet_id, while PrepareSamsungPayDataRequest has the reverse order.
 * All are Strings, so positional arguments written for the other class compile and swap them.
 */
@JsonClass(generateAdapter = true)
internal data class GetPreparedMirDataRequest(
    @Json(name = "card_id") val cardId: String,
    @Json(name = "device_id") val deviceId: String,
    @Json(name = "wallet_id") val walletId: String
)

/**
 * The key sent is trust_card_id, not the card_id the other requests use.
 */
@JsonClass(generateAdapter = true)
internal data class CardRenameRequest(@Json(name = "trust_card_id") val trustCardId: String)

/**
 * Declares wallet_id before device_id; see the note on the other prepare request about positional
 * arguments.
 */
@JsonClass(generateAdapter = true)
internal data class PrepareSamsungPayDataRequest(
    @Json(name = "card_id") val cardId: String,
    @Json(name = "wallet_id") val walletId: String,
    @Json(name = "device_id") val deviceId: String
)

/**
 * Sent by both set_pin versions unchanged.
 */
@JsonClass(generateAdapter = true)
internal data class BankCardSetPinRequest(
    @Json(name = "card_id") val cardId: String,
    @Json(name = "pin") val pin: String
)

/**
 * The card and the BankCardStatusEntity to give it, sent with setBankCardStatus.
 */
@JsonClass(generateAdapter = true)
internal data class BankCardSetStatusRequest(
    @Json(name = "card_id") val cardId: String,
    @Json(name = "status") val status: BankCardStatusEntity
)

/**
 * Submits the issue application under its agreement.
 */
@JsonClass(generateAdapter = true)
internal data class CardSubmitRequest(
    @Json(name = "application_id") val applicationId: String,
    @Json(name = "agreement_id") val agreementId: String
)

/** The user's cards; [cardId] names the one the screen was opened for, if any. */
@JsonClass(generateAdapter = true)
internal data class BankCardPublicInfoRequest(@Json(name = "card_id") val cardId: String? = null)

/** The carousel of the user's cards around [cardId]. */
@JsonClass(generateAdapter = true)
internal data class GetCardCarouselRequest(@Json(name = "card_id") val cardId: String)

/** Sends the code of the second-factor track [trackId]. */
@JsonClass(generateAdapter = true)
internal data class SendTrackCodeRequest(@Json(name = "track_id") val trackId: String)

/** Checks [code] against the second-factor track [trackId]. */
@JsonClass(generateAdapter = true)
internal data class VerifyTrackCodeRequest(@Json(name = "track_id") val trackId: String, @Json(name = "code") val code: String)

/**
 * The card whose period limits are listed.
 */
@JsonClass(generateAdapter = true)
internal data class GetPeriodLimitsRequest(@Json(name = "card_id") val cardId: String)

/** Sets the card's limit [settingKey] (a period's) to [value]. */
@JsonClass(generateAdapter = true)
internal data class SetPeriodLimitsRequest(
    @Json(name = "card_id") val cardId: String,
    @Json(name = "setting_key") val settingKey: String,
    @Json(name = "value") val value: java.math.BigDecimal
)
