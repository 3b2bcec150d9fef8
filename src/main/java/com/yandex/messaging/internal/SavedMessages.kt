package com.yandex.messaging.internal

import android.os.Parcelable
import com.yandex.messaging.ChatRequest
import kotlinx.parcelize.Parcelize

/** The signed-in user's own chat, where they keep messages for themselves. */
object SavedMessages {
    @JvmField
    val SAVED_MESSAGES_CHAT_ID: ChatRequest = Request()

    /** The request of the user's chat with themselves, as the server names it. */
    @Parcelize
    class Request : ChatRequest, Parcelable {
        override fun id(): String = "saved_messages"
    }
}
