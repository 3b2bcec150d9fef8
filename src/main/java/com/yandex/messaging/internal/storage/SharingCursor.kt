/*
 * Turns the rows of a search cursor into search result items, dropping rows that the given filter
 * rejects. Each row is read by fixed column index: columns 0 and 3 to 7 for the chat part, and
 * columns 1 and 8 for the user part. readAll walks every position, decodes both parts, checks them
 * against the filter and then chooses which item to yield. Closing this object closes the wrapped
 * cursor.
 */
package com.yandex.messaging.internal.storage

import android.database.Cursor
import com.yandex.messaging.internal.entities.ChatFlags
import com.yandex.messaging.internal.search.GlobalSearchItem
import java.io.Closeable
import searchfilter.FilterUser
import searchfilter.SearchFilter
import storageentities.ChatData

class SharingCursor(val cursor: Cursor): Closeable {

    private fun getChatData(): ChatData? {
        // A null id in column 0 means the row has no chat part, so no ChatData is built.
        val serverId = cursor.getString(0) ?: return null
        val chatId = cursor.getLong(3)
        val name = cursor.getString(4)
        // Flags are stored as an int and widened to Long before the ChatFlags checks.
        val flags = cursor.getInt(5).toLong()
        return ChatData(
            chatId,
            serverId,
            name,
            ChatFlags.isGroup(flags),
            ChatFlags.isChannel(flags),
            ChatFlags.isBlacklisted(flags),
            ChatFlags.isStartChatDisabled(flags),
            ChatFlags.isGroupChatDisabled(flags),
            if (cursor.isNull(6)) null else cursor.getString(6),
            cursor.getInt(7) != 0,
            ChatFlags.hasReason(flags),
            null,
            null
        )
    }

    private fun getFilterUser(): FilterUser? {
        val publicUserId = cursor.getString(1) ?: return null
        // Terms count as accepted only when column 8 is non-null and exactly 1; null or any other
        // value gives false.
        val isTermsAccepted = !cursor.isNull(8) && cursor.getInt(8) == 1
        return FilterUser(publicUserId, isTermsAccepted)
    }

    fun readAll(filter: SearchFilter): List<GlobalSearchItem> {
        return sequence {
            for (position in 0 until cursor.count) {
                cursor.moveToPosition(position)
                val chat = getChatData()
                // The filter is consulted only for the parts that exist, so a row with no chat
                // part skips the chat check.
                if (chat != null && !filter.acceptsChat(chat)) {
                    continue
                }
                val user = getFilterUser()
                if (user != null && !filter.acceptsUser(user)) {
                    continue
                }
                // Column 0 wins over column 1: a row with a chat id yields a ChatItem named by the
                // chat name, or by the id when the name is null. Otherwise it yields a UserItem
                // that uses the user id for both fields. A row with neither throws.
                yield(
                    cursor.getString(0)?.let { GlobalSearchItem.ChatItem(it, chat?.name ?: it) }
                    ?: cursor.getString(1)?.let { GlobalSearchItem.UserItem(it, it) }
                    ?: throw IllegalStateException("wrong search type")
                )
            }
        }.toList()
    }

    override fun close() {
        cursor.close()
    }
}
