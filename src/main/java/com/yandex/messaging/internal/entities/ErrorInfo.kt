/*
 * Error details readable both from JSON, whose keys are capitalized, and as protobuf fields tagged
 * 1 to 3.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import proto.ProtoField

/**
 * No field has a default or is nullable, so the generated adapter rejects JSON missing any key.
 */
@JsonClass(generateAdapter = true)
data class ErrorInfo(
    @field:Json(name = "Message")
    @field:ProtoField(tag = 1)
    val message: String,

    @field:Json(name = "WorkerId")
    @field:ProtoField(tag = 2)
    val workerId: Int,

    @field:Json(name = "TimeMcs")
    @field:ProtoField(tag = 3)
    val timeMcs: Long
)
