/*
 * Ties a Translation to a chat ID, timestamp and version, via a Moshi-generated adapter and
 * protobuf tags 1 to 4.
 */
package com.yandex.messaging.internal.entities.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import proto.ProtoField as ProtoTag

/**
 * The nested Translation is decoded by its own generated adapter.
 */
@JsonClass(generateAdapter = true)
data class TranslationWithRef(
    @Json(name = "ChatId")
    @ProtoTag(tag = 1)
    val chatId: String,
    @Json(name = "Timestamp")
    @ProtoTag(tag = 2)
    val timestamp: Long,
    @Json(name = "Version")
    @ProtoTag(tag = 3)
    val version: Long,
    @Json(name = "Translation")
    @ProtoTag(tag = 4)
    val translation: Translation,
)
