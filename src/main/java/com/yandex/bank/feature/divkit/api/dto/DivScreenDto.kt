/*
 * Maps a div screen from the server into an entity. div_data is kept as a raw JSON string and
 * parsed by a BankDivParser with no common theme variables.
 */
package com.yandex.bank.feature.divkit.api.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.adapters.RawJsonString
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.divkit.api.domain.BankDivParser
import divscreen.DivScreenEntity

/**
 * div_data is required; a missing title stays null in the entity.
 */
@JsonClass(generateAdapter = true)
data class DivScreenDto(
    @Json(name = "title") val title: String?,
    @RawJsonString @Json(name = "div_data") val divData: String
)

/**
 * Fails when the div cannot be read.
 */
fun DivScreenDto.toEntity(): Result<DivScreenEntity> = BankDivParser().parse(divData).map { data ->
    DivScreenEntity(title = title?.let { Text.constant(it) }, divData = data)
}
