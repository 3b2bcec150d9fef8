/*
 * Resolve response whose files, code and message are all nullable, so a body carrying only code
 * and message, without files, still decodes.
 */
package com.yandex.messaging.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResolveYaDiskResponse(
    @Json(name = "files")
    val files: List<ResolvedYaDiskFile>?,

    @Json(name = "code")
    val code: String?,

    @Json(name = "message")
    val message: String?
)
