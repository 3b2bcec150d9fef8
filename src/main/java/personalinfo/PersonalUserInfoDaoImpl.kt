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

    override fun insertInternalId(chatId: String, internalId: Long): Long {
        val statement = database.compileStatement("INSERT INTO stable_chat_internal_id(id, internal_id) VALUES(?, ?)")
        statement.bindAll(chatId, internalId)
        statement.executeInsert()
        return internalId
    }
}
