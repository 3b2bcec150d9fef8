/*
 * Room DAO that holds each chat's admin user ids, replaces the whole list inside one transaction
 * and reads it back by sort order.
 */
package com.yandex.messaging.internal.storage.members

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import logging.ErrorLogger

@Dao
abstract class AdminsDao {

    @Insert
    protected abstract fun insertAdmin(admin: AdminEntity): Long

    @Query("DELETE FROM admins WHERE internal_chat_id=:chatId")
    protected abstract fun deleteAllAdmins(chatId: Long): Int

    @Query("SELECT user_id FROM admins WHERE internal_chat_id=:chatId ORDER BY sort_order ASC")
    abstract fun getAdminIds(chatId: Long): List<String>

    @Transaction
    open fun runInTransaction(block: AdminsDao.() -> Unit) {
        block()
    }

    fun updateAdmins(chatId: Long, admins: Array<String>?) {
        runInTransaction {
            // Runs in a transaction, so it's safe to clear and reinsert admins data
            deleteAllAdmins(chatId)
            // A null array leaves the chat with no admin rows.
            admins?.forEach { user_id ->
                val rowId = insertAdmin(AdminEntity(chatId, user_id))
                ErrorLogger.assertNotEquals(-1, rowId)
            }
        }
    }
}
