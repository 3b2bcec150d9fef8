package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** Asks a page of a chat's participants: those after the user [after], at most [limit]. */
class ChatParticipantsParams(
    @Json(name = "chat_id") val chatId: String,
    @Json(name = "after") val after: String? = null,
    @Json(name = "before") val before: String? = null,
    @Json(name = "offset") val offset: Int? = null,
    @Json(name = "limit") val limit: Int,
    @Json(name = "with_groups") val withGroups: Boolean = false,
    @Json(name = "with_departments") val withDepartments: Boolean = false,
    @Json(name = "with_collab_external_users") val withCollabExternalUsers: Boolean = false,
)
