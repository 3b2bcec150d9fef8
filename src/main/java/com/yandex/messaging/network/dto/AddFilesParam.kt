/*
 * One file entry in an add-files request, sent as a JSON object holding a location string.
 */
package com.yandex.messaging.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddFilesParam(
    @Json(name = "location")
    val location: String
)
