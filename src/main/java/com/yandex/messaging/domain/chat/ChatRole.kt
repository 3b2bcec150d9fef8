package com.yandex.messaging.domain.chat

/** A participant's role in a chat, as the server names it. */
enum class ChatRole(val value: String) {
    Admin("admin"),
    Member("member"),
    Subscriber("subscriber"),
}
