/*
 * Request body for role changes that nests the user IDs to add or remove as roles.admin.users, so
 * it serializes like {"roles":{"admin":{"users":{"add":[...]}}}} next to chat_id and version.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ChangeChatRolesParams(
    @field:Json(name = "chat_id") val chatId: String,
    @field:Json(name = "roles") val roles: Roles,
    @field:Json(name = "version") val version: Long
) {
    @JsonClass(generateAdapter = true)
    class Roles constructor(
        @field:Json(name = "admin") val admin: Admin
    )

    @JsonClass(generateAdapter = true)
    class Admin constructor(
        @field:Json(name = "users") val users: Users
    )

    /**
     * Either array can be null, and Moshi writes a null field only when serializeNulls is set.
     */
    @JsonClass(generateAdapter = true)
    class Users constructor(
        @field:Json(name = "add") val add: Array<String>? = null,
        @field:Json(name = "remove") val remove: Array<String>? = null
    )
}
