/*
 * JSON model with optional header and selector fields, each themed strings, that may be missing or
 * null.
 */
package com.yandex.bank.core.transfer.utils.domain.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.dto.Themes

@JsonClass(generateAdapter = true)
internal data class AgreementImageDto(
    @Json(name = "header")
    val header: Themes<String>?,
    @Json(name = "selector")
    val selector: Themes<String>?
)
