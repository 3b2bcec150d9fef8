/*
 * Same shape as JoinThreadParams: a single thread id serialized under thread_id.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LeaveThreadParams(
    @field:Json(name = "thread_id")
    val threadId: String
)
