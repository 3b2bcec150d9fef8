/*
 * Keeps privacy settings as rows of the privacy table, each a field name with its value.
 */
package preferences

import androidx.room.RoomDatabase
import com.yandex.messaging.internal.storage.queryRows

/**
 * PrivacyDao over the messenger database, written as Room would generate it.
 */
class PrivacyDaoImpl(private val database: RoomDatabase) : PrivacyDao {

    /**
     * Each row becomes one map entry keyed by field name.
     */
    override fun getPrivacy(): Map<String, Int> =
        database.queryRows("SELECT field_name, value FROM privacy") { it.getString(0) to it.getInt(1) }.toMap()

    override fun setPrivacy(fieldName: String, value: Int) {
        // Uses INSERT OR REPLACE, so a conflicting existing row is replaced rather than failing
        // the insert.
        database.compileStatement("INSERT OR REPLACE INTO privacy (field_name, value) VALUES (?, ?)").use {
            it.bindString(1, fieldName)
            it.bindLong(2, value.toLong())
            it.executeInsert()
        }
    }
}
