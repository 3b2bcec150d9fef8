/*
 * Carries the check of whether a receiver's phone has an account at a chosen bank. The outer
 * status tells how the check itself went, and bank_check_result, which is nullable, tells FOUND or
 * NOT_FOUND with the receiver's name and a header to show.
 */
package com.yandex.bank.feature.transfer.internal.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.common.data.network.dto.Themes

/** Asks whether the phone of transfer [transferId] has an account at bank [bankId]. */
@JsonClass(generateAdapter = true)
data class CheckUserBankRequest(
    @Json(name = "transfer_id") val transferId: String,
    @Json(name = "bank_id") val bankId: String,
    @Json(name = "money") val money: Money?,
    @Json(name = "comment") val comment: String?,
)

/**
 * Both bank_check_result and error may be absent, so readers must handle null for each.
 */
@JsonClass(generateAdapter = true)
data class CheckUserBankResponse(
    @Json(name = "status") val status: Status,
    @Json(name = "bank_check_result") val bankCheckResult: BankCheckResult?,
    @Json(name = "error") val error: String?,
) {
    enum class Status { PENDING, SUCCESS, FAIL }
}

@JsonClass(generateAdapter = true)
data class BankCheckResult(
    @Json(name = "status") val status: Status,
    @Json(name = "receiver_name") val receiverName: String?,
    @Json(name = "header") val header: Header?,
    @Json(name = "error") val error: String?,
) {
    enum class Status { FOUND, NOT_FOUND }

    /**
     * The image comes plain and per theme, and any of the three fields may be missing.
     */
    @JsonClass(generateAdapter = true)
    data class Header(
        @Json(name = "title") val title: String?,
        @Json(name = "image") val image: String?,
        @Json(name = "themed_image") val themedImage: Themes<String>?,
    )
}
