/*
 * Keeps and reads users' names and avatars in the users table by user id, with a compiled
 * statement for the write and queryRows for the reads.
 */
package com.yandex.messaging.internal.storage.users

import androidx.room.RoomDatabase
import com.yandex.messaging.internal.storage.bindAll
import com.yandex.messaging.internal.storage.getStringOrNull
import com.yandex.messaging.internal.storage.queryRows

/**
 * UsersDao over the messenger database, written as Room would generate it.
 */
class UsersDaoImpl(private val database: RoomDatabase) : UsersDao {

    override fun putUser(userId: String, displayName: String, version: Long) {
        // REPLACE swaps in a whole new row, so unlisted columns such as avatar_url go back to
        // their defaults and the listed flags become 0.
        database.compileStatement(
            "INSERT OR REPLACE INTO users(user_id, display_name, shown_name, user_search_key, version, robot, " +
                "cannot_be_blocked, is_support_bot, is_contact, disable_privates) VALUES(?, ?, ?, ?, ?, 0, 0, 0, 0, 0)"
        ).use {
            // The name fills both name columns, and its lowercase form becomes the search key.
            it.bindAll(userId, displayName, displayName, displayName.lowercase(), version)
            it.executeInsert()
        }
    }

    /**
     * Null when the cache has no row for userId.
     */
    override fun getDisplayName(userId: String): String? =
        database.queryRows("SELECT display_name FROM users WHERE user_id = ?", userId) { it.getString(0) }.firstOrNull()

    override fun findByGuid(userId: String): UsersDao.UserRow? =
        database.queryRows("SELECT user_id, display_name, avatar_url FROM users WHERE user_id = ?", userId) {
            UsersDao.UserRow(it.getString(0), it.getString(1), it.getStringOrNull(2))
        }.firstOrNull()
}
