package com.yandex.messaging.internal.net

import com.yandex.messaging.internal.authorized.ChatScopeHolder

/** Resolves the chat that a request names against the chats [holder] keeps. */
class ChatAliasResolver(val holder: ChatScopeHolder)
