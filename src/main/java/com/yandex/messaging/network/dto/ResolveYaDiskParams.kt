/*
 * Request body for resolving files, wrapping the list of entries under the files key.
 */
package com.yandex.messaging.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResolveYaDiskParams(
    @Json(name = "files")
    val files: List<ResolveYaDiskParam>
)
