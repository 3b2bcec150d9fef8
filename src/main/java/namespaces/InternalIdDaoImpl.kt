/*
 * Reads and writes the next-id counter in the internal_id table through the database's row
 * helpers.
 */
package namespaces

import androidx.room.RoomDatabase
import com.yandex.messaging.internal.storage.queryRows
import com.yandex.messaging.internal.storage.updateRows

/**
 * InternalIdDao over the messenger database, written as Room would generate it.
 */
class InternalIdDaoImpl(private val database: RoomDatabase) : InternalIdDao {

    /**
     * Null when internal_id has no rows; LIMIT 1 reads only the first.
     */
    override fun getNextId(): Long? =
        database.queryRows("SELECT next_internal_id FROM internal_id LIMIT 1") { it.getLong(0) }.firstOrNull()

    override fun updateNextId(nextId: Long) {
        // Having no WHERE clause, this sets every row; on an empty table it writes nothing.
        database.updateRows("UPDATE internal_id SET next_internal_id = ?", nextId)
    }
}
