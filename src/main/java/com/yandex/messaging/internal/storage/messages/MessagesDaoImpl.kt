/*
 * Reads and writes rows of the messages table. An EntityInsertionAdapter inserts whole rows, and
 * the other calls run raw SQL through the storage helpers updateRows and queryRows, with their
 * arguments bound in order. Rows go in and come out as the same seventeen columns in the same
 * order, which the insert statement, its binding and the read mapping must all keep.
 */
package com.yandex.messaging.internal.storage.messages

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.yandex.messaging.internal.storage.bindAll
import com.yandex.messaging.internal.storage.getStringOrNull
import com.yandex.messaging.internal.storage.queryRows
import com.yandex.messaging.internal.storage.updateRows

/**
 * MessagesDao over the messenger database, written as Room would generate it.
 */
class MessagesDaoImpl(private val database: RoomDatabase) : MessagesDao {

    private val insertionAdapter = object : EntityInsertionAdapter<MessagesEntity>(database) {
        // INSERT OR REPLACE means a row that clashes with a stored key replaces that row instead
        // of failing.
        override fun createQuery() =
            "INSERT OR REPLACE INTO `messages` (`row_id`,`chat_internal_id`,`message_history_id`,`message_sequence_number`," +
                "`message_prev_history_id`,`msg_internal_id`,`flags`,`message_id`,`time`,`author`,`data`,`custom_payload`," +
                "`reply_data`,`edit_time`,`views_count`,`forwards_count`,`notification_meta`) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: MessagesEntity) = with(entity) {
            // Binds one value per placeholder, in the column order of createQuery, so adding a
            // column means changing both.
            statement.bindAll(
                rowId, chatInternalId, messageHistoryId, messageSeqNumber, messagePrevHistoryId, msgInternalId, flags,
                messageId, time, author, data, customPayload, replyData, editTime, viewsCount, forwardsCount,
                notificationMeta,
            )
        }
    }

    /**
     * Returns the SQLite row id of the row written.
     */
    override fun insertMessage(message: MessagesEntity): Long = insertionAdapter.insertAndReturnId(message)

    override fun deleteMessage(chatInternalId: Long, historyId: Long): Int =
        database.updateRows("DELETE FROM messages WHERE chat_internal_id = ? AND message_history_id = ?", chatInternalId, historyId)

    /**
     * Matches voice messages by the text "type":"voice" inside the stored JSON, then checks in
     * memory whether any of their history ids is in timestamps. An unknown chatId or an empty list
     * gives false.
     */
    override fun hasVoiceMessages(chatId: String, timestamps: List<Long>): Boolean = database.queryRows(
        "SELECT m.message_history_id FROM messages m JOIN chats c ON c.chat_internal_id = m.chat_internal_id " +
            "WHERE c.chat_id = ? AND m.data LIKE '%\"type\":\"voice\"%'",
        chatId,
    ) { it.getLong(0) }.any { it in timestamps }

    override fun getMessages(chatInternalId: Long): List<MessagesEntity> =
        database.queryRows("SELECT row_id, chat_internal_id, message_history_id, message_sequence_number, message_prev_history_id, " +
                "msg_internal_id, flags, message_id, time, author, data, custom_payload, reply_data, edit_time, views_count, " +
                "forwards_count, notification_meta FROM messages WHERE chat_internal_id = ? ORDER BY message_history_id ASC",
            chatInternalId,
        ) {
            // Reads columns by position, so they must follow the SELECT list; the nullable ones go
            // through getStringOrNull.
            MessagesEntity(
                it.getLong(0), it.getLong(1), it.getLong(2), it.getLong(3), it.getLong(4), it.getLong(5), it.getLong(6),
                it.getStringOrNull(7), it.getDouble(8), it.getString(9), it.getStringOrNull(10), it.getStringOrNull(11),
                it.getStringOrNull(12), it.getLong(13), it.getLong(14), it.getLong(15), it.getStringOrNull(16),
            )
        }
}
