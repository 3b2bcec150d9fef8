/*
 * Room DAO for chat membership that counts, lists, checks and deletes single members. It also
 * replaces a chat's full member list together with per-member flags. The replacement runs inside
 * one transaction, so readers see either the old list or the new one.
 */
package com.yandex.messaging.internal.storage.members

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import logging.ErrorLogger

@Dao
abstract class MembersDao {

    @Insert
    protected abstract fun insertMember(member: MemberEntity): Long

    @Query("DELETE FROM members WHERE internal_chat_id=:chatId")
    protected abstract fun deleteAllMembers(chatId: Long): Int

    @Query("SELECT COUNT(*) FROM members WHERE internal_chat_id=:chatId")
    abstract fun countMembers(chatId: Long): Int

    @Query("SELECT user_id FROM members WHERE internal_chat_id=:chatId ORDER BY sort_order ASC")
    abstract fun getMemberIds(chatId: Long): List<String>

    @Query("DELETE FROM members WHERE internal_chat_id=:chatId AND user_id=:userId")
    abstract fun deleteMember(chatId: Long, userId: String): Int

    @Transaction
    open fun runInTransaction(block: MembersDao.() -> Unit) {
        block()
    }

    fun updateMembers(chatId: Long, members: Array<String>?, flags: LongArray?) {
        runInTransaction {
            // Runs in a transaction, so it's safe to clear and reinsert members data
            deleteAllMembers(chatId)
            // Members and flags are expected to be both null or both present; on a mismatch
            // nothing is inserted, because the check below needs both.
            if ((members == null) xor (flags == null)) {
                ErrorLogger.verify()
            }
            if (members != null && flags != null) {
                ErrorLogger.verify()
                // Flags are read by the member's index, so the flags array must be at least as
                // long as members; for example, 3 members with 2 flags throws on the third member
                // and rolls the transaction back.
                members.forEachIndexed { index, user_id ->
                    val rowId = insertMember(MemberEntity(chatId, user_id, flags[index]))
                    ErrorLogger.assertNotEquals(-1, rowId)
                }
            }
        }
    }

    /**
     * Returns true as soon as one row matches both the chat and the user, without counting every
     * match.
     */
    @Query("""
        SELECT EXISTS(
            SELECT 1
            FROM members
            WHERE internal_chat_id=:chatId AND user_id=:userId
        )
    """)
    abstract fun hasMember(chatId: Long, userId: String): Boolean

}
