package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.yandex.messaging.internal.entities.message.ServerMessage

/*
 * The parameters and answers of the server's methods.
 */

/** get_users_data: the users asked for. */
class GetUsersDataParam(@Json(name = "users") val users: Array<String>) {
    constructor(userId: String) : this(arrayOf(userId))
}

class UsersData(@Json(name = "users") val users: Array<UserData>)

/** get_chats_info: the chats asked for. */
class GetChatInfoParam(@Json(name = "chat_ids") val chatIds: Array<String>)

class GetChatInfoData(@Json(name = "chats") val chats: Array<ChatData>)

/** change_chat_avatar: the chat with its new avatar. */
class ChangeChatAvatarData(@Json(name = "data") val data: ChatData)

/** search: the users and chats whose names hold the query. */
class SearchParams(@Json(name = "query") val query: String, @Json(name = "limit") val limit: Int)

class SearchData(@Json(name = "users") val users: Array<UserData>, @Json(name = "chats") val chats: Array<ChatData>)

/** get_media_messages: a page of a chat's media messages, oldest first, and whether more lie before and after it. */
class MediaMessageListData(@Json(name = "messages") val messages: Array<ServerMessage>, @Json(name = "info") val info: Info) {
    class Info(@Json(name = "has_prev") val hasPrev: Boolean, @Json(name = "has_next") val hasNext: Boolean)
}
