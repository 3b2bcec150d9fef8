/*
 * Compares two chat lists only by the order and values of their item ids.
 */
package com.yandex.messaging.domain.chatlist

import chatitems.ChatListItem
import contexts.ContextHelper

/**
 * Other item fields are ignored; only the id lists reach compareLists.
 */
val pinnedChatsChanged: (List<ChatListItem>, List<ChatListItem>) -> Boolean = { old, new ->
    ContextHelper.compareLists(old.map { it.id }, new.map { it.id })
}
