/*
 * Per-file outcome of an add-files request. Every field is nullable, so absent JSON keys decode to
 * null instead of failing; fileId is read from the key id.
 */
package com.yandex.messaging.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AddFilesResult(
    @Json(name = "code")
    val code: Int?,
    @Json(name = "status")
    val status: String?,
    @Json(name = "id")
    val fileId: String?,
    @Json(name = "text")
    val text: String?
)
