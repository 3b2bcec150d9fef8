/*
 * Moshi-serializable request body for creating a family chat from Permissions and Roles.
 */
package com.yandex.messaging.internal.entities.chatcreate

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.messaging.internal.entities.ChangeChatRolesParams.Roles

/**
 * The defaults send is_family true and public false, so the request describes a private family
 * chat unless a caller overrides them.
 */
@JsonClass(generateAdapter = true)
internal data class CreateFamilyChatParam(
    @Json(name = "permissions")
    val permissions: Permissions,
    @Json(name = "roles")
    val roles: Roles,
    @Json(name = "is_family")
    val isFamily: Boolean = true,
    @Json(name = "public")
    val isPublic: Boolean = false,
)
