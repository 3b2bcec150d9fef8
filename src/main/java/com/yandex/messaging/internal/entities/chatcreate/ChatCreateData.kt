package com.yandex.messaging.internal.entities.chatcreate

import com.squareup.moshi.Json
import com.yandex.messaging.internal.entities.ChatData
import com.yandex.messaging.internal.entities.UserData

/** create_private_chat: the private chat with one user, made if it is not there. */
class CreatePrivateChatParam(@Json(name = "user_id") val userId: String)

class CreatePrivateChatData(@Json(name = "chat") val chat: ChatData, @Json(name = "user") val user: UserData?)

/** change_chat_members and change_chat_admins: the chat after the change, and the users refused. */
class GroupChatData internal constructor(
    @Json(name = "chat") val chat: ChatData,
    @Json(name = "errors") internal val errors: Array<AddRemoveUserError>? = null,
)
