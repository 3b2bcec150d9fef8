package com.yandex.messaging.internal.entities

/**
 * The content of a message as the server and the cache keep it; its kinds and fields are added
 * as the code that reads them joins.
 */
open class MessageData {
    /** The message's text, or its caption. */
    open val text: String? get() = null

    /** Whether moderation took the message out. */
    val hiddenByModeration: Boolean get() = this is ModeratedOutMessageData

    /** Whether the links of the message get no preview; null when its author did not say. */
    @com.squareup.moshi.Json(name = "url_preview_disabled") var urlPreviewDisabled: Boolean? = null

    /** The message's reactions as this device last knew them, and their version on the server. */
    var reactions: MessageReactions? = null
    var reactionsVersion: Long? = null
}
