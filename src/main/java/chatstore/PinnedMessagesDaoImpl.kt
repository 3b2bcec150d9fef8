package chatstore

import androidx.room.RoomDatabase
import com.yandex.messaging.internal.storage.queryRows

/**
 * PinnedMessagesDao over the messenger database, written as Room would generate it.
 */
class PinnedMessagesDaoImpl(private val database: RoomDatabase) : PinnedMessagesDao {

    override fun getPinnedMessageTimestamp(chatInternalId: Long): Long? = database.queryRows(
        "SELECT timestamp FROM pinned_messages WHERE chat_internal_id = ?", chatInternalId,
    ) { it.getLong(0) }.firstOrNull()
}
