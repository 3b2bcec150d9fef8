/*
 * Stores the pinned order as pinned_chats rows, each a chat id with its position. It reads them
 * back by that position, joined to chats for their names.
 */
package pinnedchats

import androidx.room.RoomDatabase
import com.yandex.messaging.internal.storage.getStringOrNull
import com.yandex.messaging.internal.storage.queryRows

/**
 * PinnedChatsDao over the messenger database, written as Room would generate it.
 */
class PinnedChatsDaoImpl(private val database: RoomDatabase) : PinnedChatsDao {

    override fun setPinnedChats(chatIds: List<String>) {
        // Every old row goes first, so the table ends up holding exactly the new list.
        // ReorderPinsUseCase calls this inside a database transaction.
        database.compileStatement("DELETE FROM pinned_chats").use { it.executeUpdateDelete() }
        database.compileStatement("INSERT INTO pinned_chats (chat_id, chats_order) VALUES (?, ?)").use { insert ->
            chatIds.forEachIndexed { order, chatId ->
                insert.bindString(1, chatId)
                // The list index is the stored order: ["a", "b"] stores a at 0 and b at 1.
                insert.bindLong(2, order.toLong())
                insert.executeInsert()
            }
        }
    }

    /**
     * LEFT JOIN keeps pins whose chat is not cached; their name is null, so the id is shown
     * instead.
     */
    override fun getPinnedChats(): List<PinnedChatItem> = database.queryRows(
        "SELECT p.chat_id, c.name FROM pinned_chats p LEFT JOIN chats c ON c.chat_id = p.chat_id ORDER BY p.chats_order"
    ) { PinnedChatItem(it.getString(0), it.getStringOrNull(1) ?: it.getString(0)) }
}
