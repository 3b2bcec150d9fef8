/*
 * Reads and writes one row per chat in cache_chat_edit_history_timestamps through raw SQL on the
 * Room database. Insert replaces a chat's whole row, while the update changes only the server
 * timestamp and leaves the client one.
 */
package versions

import androidx.room.RoomDatabase
import com.yandex.messaging.internal.storage.bindAll
import com.yandex.messaging.internal.storage.chats.ChatEditHistoryTimestampsEntity
import com.yandex.messaging.internal.storage.queryRows
import com.yandex.messaging.internal.storage.updateRows

/**
 * EditHistoryCacheTimestampsDao over the messenger database, written as Room would generate it.
 */
class EditHistoryCacheTimestampsDaoImpl(private val database: RoomDatabase) : EditHistoryCacheTimestampsDao {

    /**
     * Null when the chat has no row, and also when more than one row comes back, since
     * singleOrNull refuses both.
     */
    override fun getLastEditTimestamp(chatInternalId: Long) = database.queryRows(
        "SELECT edit_history_server_max_timestamp FROM cache_chat_edit_history_timestamps WHERE chat_internal_id = ?", chatInternalId
    ) { it.getLong(0) }.singleOrNull()

    override fun insert(entity: ChatEditHistoryTimestampsEntity) {
        // use closes the compiled statement even when the insert throws.
        database.compileStatement(
            "INSERT OR REPLACE INTO cache_chat_edit_history_timestamps (chat_internal_id, edit_history_server_max_timestamp, edit_history_client_max_timestamp) VALUES (?, ?, ?)"
        ).use { statement ->
            statement.bindAll(entity.chatInternalId, entity.serverMaxTimestamp, entity.clientMaxTimestamp)
            statement.executeInsert()
        }
    }

    override fun updateLastEditTimestamp(chatInternalId: Long, timestamp: Long) {
        // On a chat without a row this changes nothing, so the row must be inserted first.
        database.updateRows(
            "UPDATE cache_chat_edit_history_timestamps SET edit_history_server_max_timestamp = ? WHERE chat_internal_id = ?", timestamp, chatInternalId
        )
    }
}
