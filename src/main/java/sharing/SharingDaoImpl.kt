/*
 * Runs one chats query with a varying WHERE clause and returns its raw cursor, filling the columns
 * this query leaves empty with NULL.
 */
package sharing

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import com.yandex.messaging.internal.storage.bindAll

/**
 * SharingDao over the messenger database, written as Room would generate it.
 */
class SharingDaoImpl(private val database: RoomDatabase) : SharingDao {

    override fun all(): Cursor = rows("")

    /**
     * A chat is personal when no cross-reference row links it to any organization.
     */
    override fun personal(): Cursor =
        rows("WHERE NOT EXISTS (SELECT 1 FROM chat_organization_cross_ref r WHERE r.chat_internal_id = c.chat_internal_id)")

    /**
     * orgId binds to the clause's single ? placeholder.
     */
    override fun forOrganization(orgId: Long): Cursor =
        rows("WHERE EXISTS (SELECT 1 FROM chat_organization_cross_ref r WHERE r.chat_internal_id = c.chat_internal_id AND r.organization_id = ?)", orgId)

    private fun rows(where: String, vararg args: Any?): Cursor {
        // The argument count given to acquire must match the placeholders in where; chats sort by
        // their highest message history id, and chats without messages get NULL, which sorts last
        // in descending order.
        val query = RoomSQLiteQuery.acquire(
            "SELECT c.chat_id, NULL, NULL, c.chat_internal_id, c.name, c.flags, c.addressee_id, c.is_transient, NULL FROM chats c $where " +
                "ORDER BY (SELECT MAX(m.message_history_id) FROM messages m WHERE m.chat_internal_id = c.chat_internal_id) DESC",
            args.size,
        )
        query.bindAll(*args)
        // No copy of the cursor is made and no cancellation signal is passed; the caller closes
        // the returned cursor.
        return query(database, query, false, null)
    }
}
