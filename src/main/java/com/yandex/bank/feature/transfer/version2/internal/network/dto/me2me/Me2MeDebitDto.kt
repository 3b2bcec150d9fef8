/*
 * Holds me2me debit details read from JSON: required title and description strings, receiver
 * details as ReceiverInfoDto under receiver_info, and bank details as BankDto under bank_info.
 */
package com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.feature.transfer.internal.network.dto.bank.BankDto

@JsonClass(generateAdapter = true)
data class Me2MeDebitDto(
    @Json(name = "title")
    val title: String,
    @Json(name = "description")
    val description: String,
    @Json(name = "receiver_info")
    val receiverInfo: ReceiverInfoDto,
    @Json(name = "bank_info")
    val bankInfo: BankDto,
)
