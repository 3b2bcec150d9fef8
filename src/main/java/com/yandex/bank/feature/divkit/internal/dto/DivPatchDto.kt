/*
 * Carries the div_patch field as a String marked with RawJsonString; it is null when the response
 * omits it.
 */
package com.yandex.bank.feature.divkit.internal.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.adapters.RawJsonString

@JsonClass(generateAdapter = true)
internal data class DivPatchDto(
    @RawJsonString
    @Json(name = "div_patch")
    val divPatch: String?
)
