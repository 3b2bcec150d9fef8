package com.yandex.messaging

import kotlinx.parcelize.Parcelize

/** A request for the private chat with the user [userId]: the server makes it if it is not there yet. */
@Parcelize
data class PrivateChatRequest(val userId: String) : ChatRequest {
    override fun id(): String = "private/$userId"
}
