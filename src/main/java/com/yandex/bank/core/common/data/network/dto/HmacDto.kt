package com.yandex.bank.core.common.data.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** A request's signature with the session's key, and the signing scheme's version. */
@JsonClass(generateAdapter = true)
data class HmacDto(
    @Json(name = "value") val value: String,
    @Json(name = "version") val version: Version,
) {
    enum class Version { @Json(name = "1") ONE }
}
