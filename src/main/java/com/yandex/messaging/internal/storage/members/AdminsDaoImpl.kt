/*
 * Keeps each chat's admins as rows of the admins table. insertAdmin adds one row through an
 * insertion adapter, deleteAllAdmins clears a chat's rows, and getAdminIds reads a chat's user ids
 * by sort order, all through the shared bindAll, queryRows and updateRows helpers.
 * runInTransaction runs the base class's version inside AppDatabase2.transaction.
 */
package com.yandex.messaging.internal.storage.members

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.yandex.messaging.internal.storage.AppDatabase2
import com.yandex.messaging.internal.storage.bindAll
import com.yandex.messaging.internal.storage.queryRows
import com.yandex.messaging.internal.storage.updateRows

/**
 * AdminsDao over the admins table, written as Room would generate it.
 */
class AdminsDaoImpl(private val database: RoomDatabase) : AdminsDao() {

    /**
     * Values bind in column order: sortOrder, internalChatId, userId. The nullif stores a sort
     * order of 0 as NULL, and OR ABORT makes a constraint clash fail the insert rather than
     * replace the row.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<AdminEntity>(database) {
        override fun createQuery() =
            "INSERT OR ABORT INTO `admins` (`sort_order`,`internal_chat_id`,`user_id`) VALUES (nullif(?, 0),?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: AdminEntity) =
            statement.bindAll(entity.sortOrder, entity.internalChatId, entity.userId)
    }

    /**
     * Gives the row id SQLite assigned to the new row.
     */
    override fun insertAdmin(admin: AdminEntity): Long = insertionAdapter.insertAndReturnId(admin)

    /**
     * Gives the count of rows deleted, which is 0 for a chat with no admins.
     */
    override fun deleteAllAdmins(chatId: Long): Int =
        database.updateRows("DELETE FROM admins WHERE internal_chat_id=?", chatId)

    /**
     * SQLite sorts NULL lowest, so rows inserted with sort order 0 come first.
     */
    override fun getAdminIds(chatId: Long): List<String> =
        database.queryRows("SELECT user_id FROM admins WHERE internal_chat_id=? ORDER BY sort_order ASC", chatId) {
            it.getString(0)
        }

    override fun runInTransaction(block: AdminsDao.() -> Unit) {
        (database as AppDatabase2).transaction { super.runInTransaction(block) }
    }
}
