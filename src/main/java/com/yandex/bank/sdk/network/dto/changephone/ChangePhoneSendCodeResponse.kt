/*
 * Response body read by a Moshi-generated adapter: send_status must be present and non-null, while
 * masked_phone and seconds may be null or missing.
 */
package com.yandex.bank.sdk.network.dto.changephone

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class ChangePhoneSendCodeResponse(
    @Json(name = "send_status")
    val status: SendStatus,

    @Json(name = "masked_phone")
    val maskedPhone: String?,
    @Json(name = "seconds")
    val seconds: Int?,
) {

    enum class SendStatus {
        SUCCESS, STATUS_CONFLICT, UNKNOWN
    }

}
