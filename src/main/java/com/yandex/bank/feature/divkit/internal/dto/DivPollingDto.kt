/*
 * Maps a polling response into a required status and separate optional payloads for success,
 * in-progress and failure; success and in-progress both reuse DivPatchDto.
 */
package com.yandex.bank.feature.divkit.internal.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.utils.dto.FailDataResponse

@JsonClass(generateAdapter = true)
internal data class DivPollingDto(
    @Json(name = "status")
    val status: ResponseStatus,
    @Json(name = "success_data")
    val successData: DivPatchDto?,
    @Json(name = "in_progress_data")
    val inProgressData: DivPatchDto?,
    @Json(name = "fail_data")
    val failData: FailDataResponse?
)
