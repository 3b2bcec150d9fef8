/*
 * Implements ChatsDao with SQL over the chats, pinned_chats, messages and
 * local_hidden_private_chats_bucket tables. Writes go through compiled statements that use closes,
 * and reads go through queryRows with bound arguments, mapping each cursor row. insertChat and
 * hidePrivateChat both tolerate a repeated key instead of failing on it.
 */
package chatstore

import androidx.room.RoomDatabase
import com.yandex.messaging.internal.storage.getStringOrNull
import com.yandex.messaging.internal.storage.queryRows

/**
 * ChatsDao over the messenger database, written as Room would generate it.
 */
class ChatsDaoImpl(private val database: RoomDatabase) : ChatsDao {

    /**
     * If INSERT OR IGNORE skips a conflicting row, that row keeps its other columns and the UPDATE
     * still sets the new name. A fresh row gets zeros for create_time, sequence number, flags,
     * version and is_transient.
     */
    override fun insertChat(internalId: Long, chatId: String, name: String?) {
        database.compileStatement(
            "INSERT OR IGNORE INTO chats (chat_internal_id, chat_id, create_time, name, owner_last_seen_sequence_number, " +
                "flags, version, is_transient) VALUES (?, ?, 0, ?, 0, 0, 0, 0)"
        ).use {
            it.bindLong(1, internalId)
            it.bindString(2, chatId)
            // bindString cannot take null, so a missing name is bound with bindNull.
            if (name == null) it.bindNull(3) else it.bindString(3, name)
            it.executeInsert()
        }
        database.compileStatement("UPDATE chats SET name = ? WHERE chat_id = ?").use {
            if (name == null) it.bindNull(1) else it.bindString(1, name)
            it.bindString(2, chatId)
            it.executeUpdateDelete()
        }
    }

    /**
     * Pinned chats sort first by chats_order, because IS NULL is 0 for them. The rest sort newest
     * message first, and a chat with no messages has a NULL last_time, which DESC puts last. A
     * chat is left out when its id starts with "user_" or ends with "_user" for a hidden user, and
     * its newest message_history_id (0 if none) is at most hide_timestamp. For example, hidden at
     * 500 with last message 400 means left out, and a new message at 600 brings it back. The
     * escaped underscore matches literally.
     */
    override fun getChatList(): List<ChatsDao.ChatListRow> = database.queryRows(
        "SELECT c.chat_id, c.name, p.chats_order IS NOT NULL, " +
            "(SELECT m.data FROM messages m WHERE m.chat_internal_id = c.chat_internal_id ORDER BY m.message_history_id DESC LIMIT 1), " +
            "(SELECT MAX(m.message_history_id) FROM messages m WHERE m.chat_internal_id = c.chat_internal_id) AS last_time " +
            "FROM chats c LEFT JOIN pinned_chats p ON p.chat_id = c.chat_id " +
            // A private chat's id is its two members' guids joined by '_'.
            "WHERE NOT EXISTS (SELECT 1 FROM local_hidden_private_chats_bucket h WHERE " +
            "(c.chat_id LIKE h.user_id || '\\_%' ESCAPE '\\' OR c.chat_id LIKE '%\\_' || h.user_id ESCAPE '\\') " +
            "AND IFNULL((SELECT MAX(m.message_history_id) FROM messages m WHERE m.chat_internal_id = c.chat_internal_id), 0) <= h.hide_timestamp) " +
            "ORDER BY p.chats_order IS NULL, p.chats_order, last_time DESC"
    ) { ChatsDao.ChatListRow(it.getString(0), it.getStringOrNull(1), it.getInt(2) != 0, it.getStringOrNull(3)) }

    /**
     * This returns null both when no row matches and when the column is null.
     */
    override fun getAddresseeId(chatId: String): String? =
        database.queryRows("SELECT addressee_id FROM chats WHERE chat_id = ?", chatId) { it.getStringOrNull(0) }.firstOrNull()

    override fun getAvatarId(chatId: String): String? =
        database.queryRows("SELECT avatar_id FROM chats WHERE chat_id = ?", chatId) { it.getStringOrNull(0) }.firstOrNull()

    override fun deleteChat(chatId: String) {
        database.compileStatement("DELETE FROM chats WHERE chat_id = ?").use {
            it.bindString(1, chatId)
            it.executeUpdateDelete()
        }
    }

    /**
     * On a key conflict the old row is replaced, so the latest hide timestamp counts.
     */
    override fun hidePrivateChat(userId: String, hideTimestamp: Long) {
        database.compileStatement("INSERT OR REPLACE INTO local_hidden_private_chats_bucket (user_id, hide_timestamp) VALUES (?, ?)").use {
            it.bindString(1, userId)
            it.bindLong(2, hideTimestamp)
            it.executeInsert()
        }
    }
}
