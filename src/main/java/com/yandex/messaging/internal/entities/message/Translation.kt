/*
 * Holds a translated text with status and language codes, read via a Moshi-generated adapter and
 * protobuf tags 1 to 4.
 */
package com.yandex.messaging.internal.entities.message

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import proto.ProtoField as ProtoTag

/**
 * Every field is required, with no defaults.
 */
@JsonClass(generateAdapter = true)
data class Translation(
    @Json(name = "Status")
    @ProtoTag(tag = 1)
    val status: Long,
    @Json(name = "Text")
    @ProtoTag(tag = 2)
    val text: String,
    @Json(name = "LanguageCode")
    @ProtoTag(tag = 3)
    val languageCode: String,
    @Json(name = "DetectedLanguageCode")
    @ProtoTag(tag = 4)
    val detectedLanguageCode: String,
)
