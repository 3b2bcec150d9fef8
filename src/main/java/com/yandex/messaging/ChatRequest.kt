package com.yandex.messaging

import android.os.Parcelable
import com.yandex.messaging.internal.net.ChatAliasResolver

/**
 * What the messenger is asked to open: a chat known by its id, or one still to be created.
 */
interface ChatRequest : Parcelable {
    /** The id this request is kept and looked up under. */
    fun id(): String

    /** The chat's id: the one the request is kept under. */
    fun chatId(): String = id()

    /** The request naming the chat to look up or create: a request that names its chat is its own. */
    fun resolve(resolver: ChatAliasResolver): ChatRequest? = this
}
