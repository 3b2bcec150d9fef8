package com.yandex.plus.pay.ui.internal.feature.contacts.web

/** A message from the contacts collecting web page. */
internal sealed class CollectContactsOutMessage {
    object InitStarted : CollectContactsOutMessage()
    object Loaded : CollectContactsOutMessage()
    object Success : CollectContactsOutMessage()
    object NeedAuth : CollectContactsOutMessage()
    data class Error(val code: String) : CollectContactsOutMessage()
    object Unknown : CollectContactsOutMessage()
}

/** Reads the contacts page's JSON messages. */
internal interface CollectContactsMessagesAdapter {
    suspend fun parseMessage(message: String): CollectContactsOutMessage
}
