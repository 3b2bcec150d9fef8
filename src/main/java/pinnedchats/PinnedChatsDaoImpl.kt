package pinnedchats

import androidx.room.RoomDatabase

/**
 * PinnedChatsDao over the messenger database, written as Room would generate it.
 */
class PinnedChatsDaoImpl(private val database: RoomDatabase) : PinnedChatsDao {

    override fun setPinnedChats(chatIds: List<String>) {
        database.compileStatement("DELETE FROM pinned_chats").use { it.executeUpdateDelete() }
        database.compileStatement("INSERT INTO pinned_chats (chat_id, chats_order) VALUES (?, ?)").use { insert ->
            chatIds.forEachIndexed { order, chatId ->
                insert.bindString(1, chatId)
                insert.bindLong(2, order.toLong())
                insert.executeInsert()
            }
        }
    }
}
