/*
 * Request body carrying one thread id under the key thread_id.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JoinThreadParams(
    @field:Json(name = "thread_id")
    val threadId: String
)
