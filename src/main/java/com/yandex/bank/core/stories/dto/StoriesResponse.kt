/*
 * Maps a JSON object with a nullable "stories" list and a nullable "legal_agreement" object onto
 * Kotlin properties.
 */
package com.yandex.bank.core.stories.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StoriesResponse(
    @Json(name = "stories") val storyItemsList: List<StoryItem>?,
    @Json(name = "legal_agreement") val legalAgreement: LegalAgreement?
)
