/*
 * Moshi-serializable request body for creating a channel from a name, description, Permissions and
 * Roles.
 */
package com.yandex.messaging.internal.entities.chatcreate

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.messaging.internal.entities.ChangeChatRolesParams.Roles

/**
 * With only the four required values given, is_public is sent as false and channel as true, so the
 * request describes a private channel.
 */
@JsonClass(generateAdapter = true)
internal data class CreateChannelParam(
    @Json(name = "name")
    var name: String,
    @Json(name = "description")
    val description: String,
    @Json(name = "permissions")
    val permissions: Permissions,
    @Json(name = "roles")
    val roles: Roles,
    @Json(name = "is_public")
    val channelPublicity: Boolean = false,
    @Json(name = "channel")
    val isChannel: Boolean = true
)
