/*
 * Request body with a single field, serialized as {"alias": ...}.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CheckAliasParams(
    @field:Json(name = "alias") val alias: String
)
