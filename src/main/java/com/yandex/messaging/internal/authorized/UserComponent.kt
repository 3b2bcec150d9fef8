package com.yandex.messaging.internal.authorized

import com.yandex.messaging.internal.net.AuthorizedApiCalls
import com.yandex.messaging.internal.urlpreview.UrlPreviewRequestController
import com.yandex.messaging.internal.net.socket.SocketConnection

/** What the SDK holds for the signed-in user; built anew for each account. */
interface UserComponent {
    fun authorizedApiCalls(): AuthorizedApiCalls

    fun socketConnection(): SocketConnection

    fun cloudMessageProcessor(): CloudMessageProcessor

    fun urlPreviewRequestController(): UrlPreviewRequestController

    /** Suggests users by name, keeping their names in the cache. */
    fun suggestController(): SuggestController

    /** The user's guid, as the server knows them. */
    fun guid(): String

    /** The chats this user has open, where the component keeps them. */
    fun chatScopeHolder(): ChatScopeHolder? = null

    fun chatStatusHolder(): status.ChatStatusHolder? = null
}
