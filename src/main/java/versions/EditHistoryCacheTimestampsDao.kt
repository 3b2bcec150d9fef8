package versions

import com.yandex.messaging.internal.storage.chats.ChatEditHistoryTimestampsEntity

/**
 * The editHistoryCacheTimestampsDao() of the messenger database; its queries are added as their callers join.
 */
interface EditHistoryCacheTimestampsDao {
    /** The newest edit timestamp the server gave for the chat, or null before the first. */
    fun getLastEditTimestamp(chatInternalId: Long): Long?

    fun insert(entity: ChatEditHistoryTimestampsEntity)

    fun updateLastEditTimestamp(chatInternalId: Long, timestamp: Long)
}
