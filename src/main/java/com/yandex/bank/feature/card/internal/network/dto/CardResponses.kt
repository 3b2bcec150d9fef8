package com.yandex.bank.feature.card.internal.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.feature.card.api.entities.BankCardStatusEntity
import com.yandex.bank.feature.settings.api.data.SettingDto

@JsonClass(generateAdapter = true)
internal data class CreateApplicationResponse(
    @Json(name = "application_id") val applicationId: String,
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String
)

/** A new card-issue application and the terms of its agreement, as HTML. */
@JsonClass(generateAdapter = true)
internal data class CreateIssueApplicationResponse(
    @Json(name = "application_id") val applicationId: String,
    @Json(name = "agreement") val agreement: String
)

@JsonClass(generateAdapter = true)
internal data class GetApplicationStatusResponse(
    @Json(name = "status") val status: Status,
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String,
    @Json(name = "title_timeout") val titleTimeout: String?,
    @Json(name = "description_timeout") val descriptionTimeout: String?,
    @Json(name = "card_id") val cardId: String?,
    @Json(name = "support_url") val supportUrl: String?
) {
    enum class Status { PROCESSING, SUCCESS, FAILED }
}

@JsonClass(generateAdapter = true)
internal data class BankCardDetailsResponse(
    @Json(name = "number") val number: String,
    @Json(name = "cvv") val cvv: String
)

@JsonClass(generateAdapter = true)
internal data class CardClaimingStaticInfoResponse(
    @Json(name = "title") val title: String,
    @Json(name = "description") val description: String
)

@JsonClass(generateAdapter = true)
internal data class GetPreparedMirDataResponse(@Json(name = "card_detail") val cardDetail: String)

@JsonClass(generateAdapter = true)
internal data class PrepareSamsungPayDataResponse(@Json(name = "card_info_payload") val cardInfoPayload: String)

enum class BankCardSetPinStatus { SUCCESS, FAILED }

@JsonClass(generateAdapter = true)
internal data class BankCardSetPinResponse(
    @Json(name = "status") val status: BankCardSetPinStatus,
    @Json(name = "error") val error: Error?
) {
    @JsonClass(generateAdapter = true)
    data class Error(@Json(name = "code") val code: String?, @Json(name = "message") val message: String?)
}

/** The user's cards as the card screen shows them: status, the number's last digits and expiry (MM/YY). */
@JsonClass(generateAdapter = true)
internal data class BankCardPublicInfoResponse(@Json(name = "cards") val cards: List<Card>) {
    @JsonClass(generateAdapter = true)
    data class Card(
        @Json(name = "card_id") val cardId: String,
        @Json(name = "status") val status: BankCardStatusEntity,
        @Json(name = "last_pan_digits") val lastPanDigits: String,
        @Json(name = "expiry") val expiry: String
    )
}

/** The user's cards as the carousel shows them, each with its settings rows. */
@JsonClass(generateAdapter = true)
internal data class GetCardCarouselResponse(@Json(name = "cards") val cards: List<CarouselCardDetails>)

@JsonClass(generateAdapter = true)
internal data class CarouselCardDetails(
    @Json(name = "card_id") val id: String,
    @Json(name = "title") val title: String?,
    @Json(name = "subtitle") val subtitle: String?,
    @Json(name = "settings") val settings: List<SettingDto>?,
    @Json(name = "product_type") val productType: CardProductType
)

enum class CardProductType { WALLET, PRO, CREDIT_LIMIT, UNKNOWN }

/** The code sent: its length and the seconds before another may be asked for. */
@JsonClass(generateAdapter = true)
internal data class SendTrackCodeResponse(
    @Json(name = "code_length") val codeLength: Int,
    @Json(name = "retry_interval") val retryInterval: Long
)

/** The check of a code: the verification token when it is right, the attempts left when it is not. */
@JsonClass(generateAdapter = true)
internal data class VerifyTrackCodeResponse(
    @Json(name = "status") val status: Status,
    @Json(name = "verification_token") val verificationToken: String?,
    @Json(name = "attempts_left") val attemptsLeft: Int?
) {
    enum class Status { OK, CODE_MISMATCH }
}

/** The card's spending limits, one a period, each with the hints for the amounts typed. */
@JsonClass(generateAdapter = true)
internal data class GetPeriodLimitsResponse(@Json(name = "limits") val limits: List<PeriodLimitDto>) {

    @JsonClass(generateAdapter = true)
    data class PeriodLimitDto(
        @Json(name = "setting_key") val settingKey: String,
        @Json(name = "period_title") val periodTitle: String,
        @Json(name = "input_title") val inputTitle: String,
        @Json(name = "default_value") val defaultValue: java.math.BigDecimal?,
        @Json(name = "currency") val currency: String?,
        @Json(name = "limit_hints") val limitHints: List<LimitHintDto>?,
        @Json(name = "selected") val selected: Boolean
    )

    /** [hint] is shown for an amount from the condition's lower limit up to its upper one (none: no end). */
    @JsonClass(generateAdapter = true)
    data class LimitHintDto(@Json(name = "condition") val condition: Condition, @Json(name = "hint") val hint: String) {
        @JsonClass(generateAdapter = true)
        data class Condition(
            @Json(name = "lower_limit") val lowerLimit: com.yandex.bank.core.common.data.network.dto.Money,
            @Json(name = "upper_limit") val upperLimit: com.yandex.bank.core.common.data.network.dto.Money?
        )
    }
}

/** How a limit's change went; a refused one says why. */
@JsonClass(generateAdapter = true)
internal data class SetPeriodLimitsResponse(@Json(name = "status") val status: Status, @Json(name = "error_text") val errorText: String?) {
    enum class Status { SUCCESS, FAILED, PROCESSING }
}
