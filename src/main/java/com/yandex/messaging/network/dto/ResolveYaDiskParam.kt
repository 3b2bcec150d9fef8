/*
 * One file to resolve, identified by its upload id together with its name and size; fileName is
 * written under the JSON key name.
 */
package com.yandex.messaging.network.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResolveYaDiskParam(
    @Json(name = "upload_id")
    val uploadId: String,

    @Json(name = "name")
    val fileName: String,

    @Json(name = "size")
    val size: Long
)
