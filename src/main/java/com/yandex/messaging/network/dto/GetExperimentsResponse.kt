/*
 * Experiments payload: flags stays an untyped JSON object for later lookup, while testIds decodes
 * into a list of TestIdData entries.
 */
package com.yandex.messaging.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.serialization.json.JsonObject

@JsonClass(generateAdapter = true)
data class GetExperimentsResponse(
    @Json(name = "flags") val flags: JsonObject,
    @Json(name = "testIds") val testIds: List<TestIdData>
)
