package com.yandex.bank.sdk.network.dto.changephone

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** The server's check of the code sent to the new phone: its verdict and the tries left. */
@JsonClass(generateAdapter = true)
internal data class ChangePhoneSubmitCodeResponse(
    @Json(name = "submit_status")
    val status: SubmitStatus,
    @Json(name = "attempts_left")
    val attemptsLeft: Int?,
) {

    enum class SubmitStatus {
        CONFIRMED, CODE_MISMATCH, EXPIRED, TOO_MANY_ATTEMPTS
    }
}
