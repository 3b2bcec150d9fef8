package com.yandex.messaging.internal.entities

/** A member of a chat as the server describes it on joining a thread; nothing reads its fields yet. */
class ChatMember
