/*
 * Response to an add-files request, holding its result list under the files key.
 */
package com.yandex.messaging.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddFilesResponse(
    @Json(name = "files")
    val files: List<AddFilesResult>
)
