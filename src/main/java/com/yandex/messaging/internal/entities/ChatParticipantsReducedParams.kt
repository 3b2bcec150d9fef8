package com.yandex.messaging.internal.entities

/** What the participants screen asks of a chat's participants, before the chat's id is added. */
class ChatParticipantsReducedParams(
    val roles: Array<String>,
    val after: String?,
    val limit: Int,
    val withGroups: Boolean,
    val withDepartments: Boolean,
    val before: String? = null,
    val offset: Int? = null,
    val withExternalUsers: Boolean = false,
)
