package com.yandex.messaging.internal.search

import com.yandex.messaging.internal.ServerMessageRef

/** A row of the global search: a found user, chat or message, or a part of the list around them. */
sealed class GlobalSearchItem {
    /** A user, by their id and name. */
    data class UserItem(val id: String, val name: String) : GlobalSearchItem()

    /** A chat, by its id and name. */
    data class ChatItem(val id: String, val name: String) : GlobalSearchItem()

    /** A message found in the chat [id], by its sender and text. */
    data class MessageItem(
        val id: String,
        val ref: ServerMessageRef,
        val senderId: String,
        val isOwn: Boolean,
        val text: String,
    ) : GlobalSearchItem()

    /** The row that invites people to the messenger. */
    data object InviteItem : GlobalSearchItem()

    /** A section's title, with an action (such as clearing the section) named [actionText] when there is one. */
    class HeaderItem(val title: String, val actionText: String? = null, val onAction: (() -> Unit)? = null) : GlobalSearchItem()

    data object DividerItem : GlobalSearchItem()

    data object SpacerItem : GlobalSearchItem()
}
