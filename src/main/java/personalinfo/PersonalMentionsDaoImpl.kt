/*
 * Reads and writes rows of personal_mentions with plain SQL through shared query helpers.
 * is_thread is stored as 1 or 0, and any nonzero value reads back as true.
 */
package personalinfo

import androidx.room.RoomDatabase
import com.yandex.messaging.internal.storage.bindAll
import com.yandex.messaging.internal.storage.personal.PersonalMentionsEntity
import com.yandex.messaging.internal.storage.queryRows
import com.yandex.messaging.internal.storage.updateRows

/**
 * PersonalMentionsDao over the messenger database, written as Room would generate it.
 */
class PersonalMentionsDaoImpl(private val database: RoomDatabase) : PersonalMentionsDao {

    override fun loadMentions(chatId: String) = database.queryRows(
        "SELECT row_id, chat_id, message_timestamp, is_thread FROM personal_mentions WHERE chat_id = ?", chatId
    ) { PersonalMentionsEntity(it.getLong(0), it.getString(1), it.getLong(2), it.getInt(3) != 0) }

    /**
     * One compiled statement is rebound and executed for each mention, with row_id left for the
     * database to assign; `use` closes it even if an insert throws.
     */
    override fun insertMentions(mentions: List<PersonalMentionsEntity>) {
        database.compileStatement(
            "INSERT INTO personal_mentions (chat_id, message_timestamp, is_thread) VALUES (?, ?, ?)"
        ).use { statement ->
            mentions.forEach {
                statement.bindAll(it.chatId, it.messageTimestamp, if (it.isThread) 1 else 0)
                statement.executeInsert()
            }
        }
    }

    override fun deleteBefore(chatId: String, timestamp: Long) {
        // Uses <= so the mention at timestamp goes too; e.g. timestamps 5, 10 and 15 with
        // timestamp 10 leave only 15.
        database.updateRows("DELETE FROM personal_mentions WHERE chat_id = ? AND message_timestamp <= ?", chatId, timestamp)
    }

    override fun deleteSingle(chatId: String, timestamp: Long) {
        database.updateRows("DELETE FROM personal_mentions WHERE chat_id = ? AND message_timestamp = ?", chatId, timestamp)
    }
}
