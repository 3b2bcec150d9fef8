/*
 * Request body for changing chat membership: users are added or removed by String ID, groups and
 * departments by Long ID, and the body also carries a version and an optional role.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ChangeChatMembersParams(
    @field:Json(name = "chat_id") val chatId: String,
    @field:Json(name = "users") val users: AddRemove,
    @field:Json(name = "groups") val groups: AddRemoveLong,
    @field:Json(name = "departments") val departments: AddRemoveLong,
    @field:Json(name = "version") val version: Long,
    @field:Json(name = "role") val role: String?
) {
    @JsonClass(generateAdapter = true)
    class AddRemove constructor(
        @field:Json(name = "add") val add: Array<String>? = null,
        @field:Json(name = "remove") val remove: Array<String>? = null
    )

    /**
     * Same shape as AddRemove but with Long IDs; either array can stay null, and Moshi omits null
     * fields unless serializeNulls is enabled.
     */
    @JsonClass(generateAdapter = true)
    class AddRemoveLong constructor(
        @field:Json(name = "add") val add: Array<Long>? = null,
        @field:Json(name = "remove") val remove: Array<Long>? = null
    )
}
