package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json

/** A page of a chat's participants as the server gives it. */
class ChatParticipantsData(
    @Json(name = "users") val users: Array<UserData> = emptyArray(),
    @Json(name = "departments") val departments: Array<DepartmentData>? = null,
    @Json(name = "groups") val groups: Array<GroupData>? = null,
)
