/*
 * Keeps each chat's members as rows of the members table, each with a user id and flags.
 * insertMember adds one row through an insertion adapter, and the delete, count, membership and id
 * queries each work on a single chat's rows through the shared bindAll, queryRows and updateRows
 * helpers. The counting queries always return exactly one row, so reading the first row cannot
 * fail on an empty chat. runInTransaction runs the base class's version inside
 * AppDatabase2.transaction.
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
 * MembersDao over the members table, written as Room would generate it.
 */
class MembersDaoImpl(private val database: RoomDatabase) : MembersDao() {

    /**
     * Values bind in column order: sortOrder, internalChatId, userId, flags. A sort order of 0 is
     * stored as NULL, and OR ABORT makes a constraint clash fail the insert.
     */
    private val insertionAdapter = object : EntityInsertionAdapter<MemberEntity>(database) {
        override fun createQuery() =
            "INSERT OR ABORT INTO `members` (`sort_order`,`internal_chat_id`,`user_id`,`flags`) VALUES (nullif(?, 0),?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: MemberEntity) =
            statement.bindAll(entity.sortOrder, entity.internalChatId, entity.userId, entity.flags)
    }

    override fun insertMember(member: MemberEntity): Long = insertionAdapter.insertAndReturnId(member)

    /**
     * Gives the count of rows deleted, for example 3 for a chat of three members and 0 for an
     * empty one.
     */
    override fun deleteAllMembers(chatId: Long): Int =
        database.updateRows("DELETE FROM members WHERE internal_chat_id=?", chatId)

    /**
     * Gives 0 when the user is not a member, and more than 1 only if the user appears in several
     * rows.
     */
    override fun deleteMember(chatId: Long, userId: String): Int =
        database.updateRows("DELETE FROM members WHERE internal_chat_id=? AND user_id=?", chatId, userId)

    /**
     * COUNT(*) always yields one row, which is 0 for an empty chat.
     */
    override fun countMembers(chatId: Long): Int =
        database.queryRows("SELECT COUNT(*) FROM members WHERE internal_chat_id=?", chatId) { it.getInt(0) }.first()

    /**
     * EXISTS yields exactly one row holding 0 or 1, which maps to false or true.
     */
    override fun hasMember(chatId: Long, userId: String): Boolean =
        database.queryRows(
            "SELECT EXISTS(SELECT 1 FROM members WHERE internal_chat_id=? AND user_id=?)", chatId, userId
        ) { it.getInt(0) != 0 }.first()

    /**
     * Members stored with sort order 0 (kept as NULL) come first, because SQLite sorts NULL
     * lowest.
     */
    override fun getMemberIds(chatId: Long): List<String> =
        database.queryRows("SELECT user_id FROM members WHERE internal_chat_id=? ORDER BY sort_order ASC", chatId) {
            it.getString(0)
        }

    override fun runInTransaction(block: MembersDao.() -> Unit) {
        (database as AppDatabase2).transaction { super.runInTransaction(block) }
    }
}
