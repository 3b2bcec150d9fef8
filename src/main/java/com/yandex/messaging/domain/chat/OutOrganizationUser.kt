/*
 * JSON user entry read by a Moshi generated adapter; a null guid or display_name fails parsing,
 * but avatar_id may be null.
 */
package com.yandex.messaging.domain.chat

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class OutOrganizationUser(
    @Json(name = "guid") val guid: String,
    @Json(name = "avatar_id") val avatarId: String?,
    @Json(name = "display_name") val displayName: String,
)
