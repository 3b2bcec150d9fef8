/*
 * Request body that adds or removes chat admins by string user ID and also carries a version
 * number; @field:Json puts each JSON name on the backing field.
 */
package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ChangeChatAdminsParams(
    @field:Json(name = "chat_id") val chatId: String,
    @field:Json(name = "users") val users: AddRemove,
    @field:Json(name = "version") val version: Long
) {
    @JsonClass(generateAdapter = true)
    class AddRemove constructor(
        @field:Json(name = "add") val add: Array<String>? = null,
        @field:Json(name = "remove") val remove: Array<String>? = null
    )
}
