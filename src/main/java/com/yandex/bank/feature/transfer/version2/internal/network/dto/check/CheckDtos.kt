/*
 * Moshi bodies for checking whether a phone number's owner has an account at a bank, and the
 * server's answer; the request also carries the amount and comment.
 */
package com.yandex.bank.feature.transfer.version2.internal.network.dto.check

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Money

/** Whether the owner of [phoneNumber] holds an account at the bank [bankId]. */
@JsonClass(generateAdapter = true)
data class CheckUserBankRequest(
    @Json(name = "bank_id") val bankId: String,
    @Json(name = "phone") val phoneNumber: String,
    @Json(name = "first_name") val firstName: String?,
    @Json(name = "money") val amount: Money,
    @Json(name = "comment") val comment: String?
)

/**
 * The check's answer: a status, plus a receiver name, request id and error text, each of which may
 * be absent.
 */
@JsonClass(generateAdapter = true)
data class BankCheckResultDto(
    @Json(name = "status") val status: Status,
    @Json(name = "receiver_name") val receiverName: String?,
    @Json(name = "request_id") val requestId: String?,
    @Json(name = "error") val error: String?
) {
    enum class Status { FOUND, NOT_FOUND, PENDING }
}
