/*
 * Stores outgoing messages that wait to be sent, and the chat requests they belong to, in two
 * SQLite tables of a RoomDatabase. Inserts go through EntityInsertionAdapter with INSERT OR
 * REPLACE, and reads map cursor columns by position back into entities. A chat request is stored
 * as JSON holding only its chat id and is rebuilt with ChatRequests.existing. List and payload
 * fields pass through the database's type converters as JSON strings in both directions.
 */
package pendingmessages

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.yandex.messaging.ChatRequests
import com.yandex.messaging.internal.storage.bindAll
import com.yandex.messaging.internal.storage.getStringOrNull
import com.yandex.messaging.internal.storage.queryRows
import com.yandex.messaging.internal.storage.updateRows
import com.yandex.messaging.internal.storage.pending.PendingChatRequestEntity
import com.yandex.messaging.internal.storage.pending.PendingMessageDao
import com.yandex.messaging.internal.storage.pending.PendingMessageEntity
import converters.ExistingAttachmentsConverter
import converters.ForwardsConverter
import converters.MentionedGuidsConverter
import converters.PayloadConverter
import converters.UriListConverter
import org.json.JSONObject

/**
 * PendingMessageDao over pending_chat_requests and pending_message_to_chat_request, written as
 * Room would generate it. A chat request is kept as JSON of its id.
 */
class PendingMessageDaoImpl(private val database: RoomDatabase) : PendingMessageDao() {

    /**
     * Converters are fetched from the database on first use, and `!!` throws if the database was
     * built without that converter.
     */
    private val uriList by lazy { database.getTypeConverter(UriListConverter::class.java)!! }
    private val existingAttachments by lazy { database.getTypeConverter(ExistingAttachmentsConverter::class.java)!! }
    private val payload by lazy { database.getTypeConverter(PayloadConverter::class.java)!! }
    private val mentionedGuids by lazy { database.getTypeConverter(MentionedGuidsConverter::class.java)!! }
    private val forwards by lazy { database.getTypeConverter(ForwardsConverter::class.java)!! }

    private val chatRequestAdapter = object : EntityInsertionAdapter<PendingChatRequestEntity>(database) {
        override fun createQuery() =
            "INSERT OR REPLACE INTO `pending_chat_requests` (`chat_request_id`,`chat_request_json`) VALUES (?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: PendingChatRequestEntity) {
            // Only the request's id is written, under CHAT_ID, so getAllChatRequests can rebuild
            // nothing but an existing-chat request from it.
            statement.bindAll(entity.chatRequestId, JSONObject().put(CHAT_ID, entity.chatRequest.id()).toString())
        }
    }

    private val messageAdapter = object : EntityInsertionAdapter<PendingMessageEntity>(database) {
        // nullif stores a rowId of 0 as NULL, which an integer primary key turns into a new id;
        // any other rowId is written as is, and REPLACE then overwrites the row with that key.
        override fun createQuery() =
            "INSERT OR REPLACE INTO `pending_message_to_chat_request` (`message_order`,`message_chat_request_id`," +
                "`message_id`,`message_internal_id`,`message_time`,`message_data`,`message_attachment_uris`," +
                "`message_existing_attachments`,`message_payload`,`message_mentioned_guids`,`chat_source`," +
                "`message_forwards`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

        // Values are bound by position in the column list's order, and readMessage reads them back
        // at the same indices, so the two must change together.
        override fun bind(statement: SupportSQLiteStatement, entity: PendingMessageEntity) {
            statement.bindAll(
                entity.rowId,
                entity.chatRequestId,
                entity.messageId,
                entity.messageTimestamp,
                entity.sortKey,
                payload.messageData.toJson(entity.messageData),
                uriList.toJson(entity.attachmentIds),
                existingAttachments.toJson(entity.existingAttachments),
                payload.customPayload.toJson(entity.customPayload),
                mentionedGuids.toJson(entity.mentions),
                entity.chatSource,
                forwards.toJson(entity.forwardedMessages),
            )
        }
    }

    /**
     * Returns the row id of the inserted or replaced row.
     */
    override fun insertChatRequest(pendingChatRequestEntity: PendingChatRequestEntity): Long =
        chatRequestAdapter.insertAndReturnId(pendingChatRequestEntity)

    override fun insertMessage(pendingMessageEntity: PendingMessageEntity): Long =
        messageAdapter.insertAndReturnId(pendingMessageEntity)

    /**
     * JSONObject throws if a stored row is malformed or lacks CHAT_ID, which fails the whole list.
     */
    override fun getAllChatRequests(): List<PendingChatRequestEntity> =
        database.queryRows("SELECT chat_request_id, chat_request_json FROM pending_chat_requests") {
            PendingChatRequestEntity(it.getString(0), ChatRequests.existing(JSONObject(it.getString(1)).getString(CHAT_ID)))
        }

    /**
     * Messages come back in message_order, that is, in insertion order for rows whose id the
     * database assigned.
     */
    override fun getMessagesForChat(chatId: String): List<PendingMessageEntity> =
        database.queryRows("$SELECT_MESSAGES WHERE message_chat_request_id = ? ORDER BY message_order ASC", chatId, read = ::readMessage)

    /**
     * Returns the first matching row, or null when there is none.
     */
    override fun getMessage(messageId: String): PendingMessageEntity? =
        database.queryRows("$SELECT_MESSAGES WHERE message_id = ?", messageId, read = ::readMessage).firstOrNull()

    /**
     * The delete methods return the number of rows removed, 0 when nothing matched.
     */
    override fun deleteMessage(messageId: String): Int =
        database.updateRows("DELETE FROM pending_message_to_chat_request WHERE message_id = ?", messageId)

    override fun deleteChatRequest(chatRequestId: String): Int =
        database.updateRows("DELETE FROM pending_chat_requests WHERE chat_request_id = ?", chatRequestId)

    override fun deleteMessagesForChat(chatId: String): Int =
        database.updateRows("DELETE FROM pending_message_to_chat_request WHERE message_chat_request_id = ?", chatId)

    /**
     * COUNT(*) always yields exactly one row, so first() cannot throw here.
     */
    override fun countMessagesById(messageId: String): Int =
        database.queryRows("SELECT COUNT(*) FROM pending_message_to_chat_request WHERE message_id = ?", messageId) { it.getInt(0) }
            .first()

    /**
     * Counts the message rows linked to the request id, not rows of pending_chat_requests.
     */
    override fun countChatRequests(chatRequestId: String): Int =
        database.queryRows("SELECT COUNT(*) FROM pending_message_to_chat_request WHERE message_chat_request_id = ?", chatRequestId) {
            it.getInt(0)
        }.first()

    /**
     * message_data must be non-null or `!!` throws; the constructor slots that are not stored are
     * filled with null or false.
     */
    private fun readMessage(cursor: Cursor) = PendingMessageEntity(
        cursor.getLong(0),
        cursor.getString(1),
        cursor.getString(2),
        cursor.getLong(3),
        cursor.getDouble(4),
        payload.messageData.fromJson(cursor.getString(5))!!,
        null,
        uriList.fromJson(cursor.getStringOrNull(6)),
        existingAttachments.fromJson(cursor.getStringOrNull(7)),
        null,
        payload.customPayload.fromJson(cursor.getStringOrNull(8)),
        mentionedGuids.fromJson(cursor.getStringOrNull(9)),
        false,
        cursor.getString(10),
        forwards.fromJson(cursor.getStringOrNull(11)),
        false,
    )

    private companion object {
        const val CHAT_ID = "chat_id"
        // The column order here fixes the cursor indices that readMessage uses.
        const val SELECT_MESSAGES = "SELECT message_order, message_chat_request_id, message_id, message_internal_id, " +
            "message_time, message_data, message_attachment_uris, message_existing_attachments, message_payload, " +
            "message_mentioned_guids, chat_source, message_forwards FROM pending_message_to_chat_request"
    }
}
