package personalinfo

import androidx.room.RoomDatabase
import com.yandex.messaging.internal.storage.bindAll
import com.yandex.messaging.internal.storage.queryRows

/**
 * PersonalUserInfoDao over the messenger database, written as Room would generate it.
 */
class PersonalUserInfoDaoImpl(private val database: RoomDatabase) : PersonalUserInfoDao {

    override fun getInternalId(chatId: String): Long =
        database.queryRows("SELECT internal_id FROM stable_chat_internal_id WHERE id = ?", chatId) { it.getLong(0) }
            .firstOrNull() ?: 0

    /** Two screens may ask for the same chat's id at once: the first insert wins and both get the stored id. */
    override fun insertInternalId(chatId: String, internalId: Long): Long {
        database.compileStatement("INSERT OR IGNORE INTO stable_chat_internal_id(id, internal_id) VALUES(?, ?)").use {
            it.bindAll(chatId, internalId)
            it.executeInsert()
        }
        return getInternalId(chatId)
    }
}
