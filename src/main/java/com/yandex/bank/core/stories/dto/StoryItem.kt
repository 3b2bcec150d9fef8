/*
 * Moshi models for a stories answer, each with a generated adapter that reads the JSON keys named
 * in its annotations. Nullable fields may be missing from the JSON. A missing non-null field, such
 * as a button's text or action, fails the parse.
 */
package com.yandex.bank.core.stories.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** One page of a stories answer: a full-screen communication. */
@JsonClass(generateAdapter = true)
data class StoryItem(@Json(name = "id") val id: String?, @Json(name = "content") val content: FullScreenDto)

@JsonClass(generateAdapter = true)
data class CommunicationFullScreenBullet(@Json(name = "text") val text: CommunicationFullScreenText)

@JsonClass(generateAdapter = true)
data class Background(@Json(name = "image") val image: CommunicationFullScreenImage?)

/**
 * Either button may be absent, so a page can have no buttons, one button or both.
 */
@JsonClass(generateAdapter = true)
data class CommunicationFullScreenButtonGroup(
    @Json(name = "primary") val primary: CommunicationFullScreenButton?,
    @Json(name = "secondary") val secondary: CommunicationFullScreenButton?
)

/** [action] is the link the button opens. */
@JsonClass(generateAdapter = true)
data class CommunicationFullScreenButton(@Json(name = "text") val text: String, @Json(name = "action") val action: String)

enum class ImageMode { FILL, FIT }

enum class HorizontalAlignment { LEFT, CENTER, RIGHT }
