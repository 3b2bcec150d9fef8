package com.yandex.messaging.internal.storage

import androidx.room.RoomDatabase
import chats.PersistentChat
import com.yandex.messaging.internal.entities.Message
import com.yandex.messaging.internal.entities.MessageData
import com.yandex.messaging.internal.entities.UserData
import com.yandex.messaging.internal.entities.transport.ChatRole
import com.yandex.messaging.internal.storage.messages.MessagesEntity
import com.squareup.moshi.Moshi
import java.io.Closeable

/** Writes to the cache that land together on commit(); closed without a commit, none of them lands. */
class CacheStorageTransaction(private val database: AppDatabase2, private val moshi: Moshi) : Closeable {
    private val transaction = database.openTransaction()
    private val sql get() = (database as RoomDatabase).openHelper.writableDatabase
    private val commitListeners = ArrayList<CommitListener>()

    /** The user's roles in chats. */
    val chatRoles = ChatRoles()

    /** The users the cache knows. */
    val users = Users()

    /** How far each chat's timeline has been read from the server. */
    val timelineStore = TimelineStore()

    /** What this transaction changes, for those told after it lands. */
    val changesCollector = ChangesCollector()

    fun putUser(user: UserData) = database.usersDao().putUser(user.userId, user.displayName ?: user.userId, user.version)

    /**
     * Stores a message of the chat, in place of the one stored at its timestamp, and gives the
     * internal id the cache gave it.
     */
    fun insertMessage(chat: PersistentChat, message: Message, fromHistory: Boolean): Long =
        insertMessage(chat.internalId, message)

    /** Stores the message that a thread hangs on in the chats whose threads hang on it. */
    fun insertThreadParentMessage(message: Message) {
        (database as RoomDatabase).queryRows("SELECT parent_internal_id FROM chats WHERE parent_message_timestamp = ?", message.timestamp) { it.getLong(0) }
            .distinct().forEach { insertMessage(it, message) }
    }

    private fun insertMessage(chatInternalId: Long, message: Message): Long {
        val messages = database.messagesDao()
        messages.deleteMessage(chatInternalId, message.timestamp)
        val internalId = database.nextInternalId()
        messages.insertMessage(
            MessagesEntity(
                null, chatInternalId, message.timestamp, message.sequenceNumber, 0, internalId, 0, message.payloadId,
                message.timestamp / MICROS_IN_SECOND, message.authorId, moshi.adapter(MessageData::class.java).toJson(message.data), null,
                null, 0, message.views, message.forwardCount, null,
            )
        )
        return internalId
    }

    fun updateOwnerSeenMarker(chatInternalId: Long, timestamp: Long, sequenceNumber: Long) = sql.execSQL(
        "UPDATE chats SET seen_marker = ?, owner_last_seen_sequence_number = ? WHERE chat_internal_id = ?",
        arrayOf<Any>(timestamp, sequenceNumber, chatInternalId),
    )

    fun updateOtherSeenMarker(chatInternalId: Long, timestamp: Long) =
        sql.execSQL("UPDATE chats SET other_seen_marker = ? WHERE chat_internal_id = ?", arrayOf<Any>(timestamp, chatInternalId))

    fun updateParticipantsCount(chatInternalId: Long, count: Long) =
        sql.execSQL("INSERT OR REPLACE INTO participants_count (chat_internal_id, count) VALUES (?, ?)", arrayOf<Any>(chatInternalId, count))

    /** Keeps the newest roles version that the server gave. */
    fun updateRolesVersion(version: Long) =
        sql.execSQL("UPDATE revisions SET max_role_version = MAX(max_role_version, ?)", arrayOf<Any>(version))

    fun setApprovedByMe(chatId: String, approved: Boolean) {
        sql.execSQL("INSERT OR IGNORE INTO chat_preferences (chat_id, not_spam, approved_by_me) VALUES (?, 0, 0)", arrayOf<Any>(chatId))
        sql.execSQL("UPDATE chat_preferences SET approved_by_me = ? WHERE chat_id = ?", arrayOf<Any>(if (approved) 1 else 0, chatId))
    }

    /** Writes the uploaded file's id into the media message stored at [timestamp]. */
    fun updateFileId(chatInternalId: Long, timestamp: Long, fileId: String) =
        updateMessageData(chatInternalId, timestamp) { data ->
            (data as? com.yandex.messaging.internal.entities.MediaFileMessageData)?.also { it.fileId = fileId }
        }

    /** Rewrites the data of the message stored at [timestamp] as [change] gives it; null leaves it. */
    private fun updateMessageData(chatInternalId: Long, timestamp: Long, change: (MessageData) -> MessageData?) {
        val adapter = moshi.adapter(MessageData::class.java)
        val stored = (database as RoomDatabase).queryRows(
            "SELECT row_id, data FROM messages WHERE chat_internal_id = ? AND message_history_id = ?", chatInternalId, timestamp,
        ) { it.getLong(0) to it.getString(1) }.singleOrNull() ?: return
        val data = stored.second?.let(adapter::fromJson)?.let(change) ?: return
        sql.execSQL("UPDATE messages SET data = ? WHERE row_id = ?", arrayOf<Any>(adapter.toJson(data), stored.first))
    }

    /**
     * Stores a message this client sends, under its payload id, until the server acknowledges it:
     * it is kept own and pending, at a history id of its own below the server's.
     */
    fun insertOutgoingMessage(
        chat: PersistentChat, internalId: Long, payloadId: String, time: Double, data: MessageData,
        replyData: com.yandex.messaging.internal.entities.ReplyData?,
        customPayload: com.yandex.messaging.internal.entities.message.CustomPayload?, isImportant: Boolean,
    ) {
        database.messagesDao().insertMessage(
            MessagesEntity(
                null, chat.internalId, -internalId, 0, 0, internalId, FLAG_OWN or FLAG_PENDING or if (isImportant) FLAG_IMPORTANT else 0,
                payloadId, time, "", moshi.adapter(MessageData::class.java).toJson(data),
                customPayload?.let { moshi.adapter(com.yandex.messaging.internal.entities.message.CustomPayload::class.java).toJson(it) },
                replyData?.let { moshi.adapter(com.yandex.messaging.internal.entities.ReplyData::class.java).toJson(it) },
                0, 0, 0, null,
            )
        )
    }

    /** Forgets the message this client sent under [payloadId]. */
    fun removeMessage(chatInternalId: Long, payloadId: String) =
        sql.execSQL("DELETE FROM messages WHERE chat_internal_id = ? AND message_id = ?", arrayOf<Any>(chatInternalId, payloadId))

    /**
     * Places the pending message sent under [payloadId] where the server put it; false when it is
     * no longer pending or the server's message at that timestamp is already stored.
     */
    fun markMessageSent(chatInternalId: Long, payloadId: String, info: com.yandex.messaging.internal.entities.ShortMessageInfo): Boolean {
        val room = database as RoomDatabase
        val pending = room.queryRows(
            "SELECT 1 FROM messages WHERE chat_internal_id = ? AND message_id = ? AND flags & ? != 0", chatInternalId, payloadId, FLAG_PENDING,
        ) { true }.isNotEmpty()
        val placed = room.queryRows(
            "SELECT 1 FROM messages WHERE chat_internal_id = ? AND message_history_id = ?", chatInternalId, info.timestamp,
        ) { true }.isNotEmpty()
        if (!pending || placed) return false
        sql.execSQL(
            "UPDATE messages SET message_history_id = ?, message_sequence_number = ?, message_prev_history_id = ?, flags = flags & ? " +
                "WHERE chat_internal_id = ? AND message_id = ?",
            arrayOf<Any>(info.timestamp, info.seqNo, info.prevTimestamp, FLAG_PENDING.inv(), chatInternalId, payloadId),
        )
        return true
    }

    /** Writes the uploaded images of the gallery message stored at [timestamp]. */
    fun updateGalleryItems(chatInternalId: Long, timestamp: Long, items: Array<com.yandex.messaging.internal.entities.ImageMessageData>) =
        updateMessageData(chatInternalId, timestamp) { data ->
            (data as? com.yandex.messaging.internal.entities.GalleryMessageData)?.also { it.items = items }
        }

    /** Drops the chat's messages older than [timestamp] and keeps it as the chat's oldest. */
    fun clearMessagesBefore(chatInternalId: Long, timestamp: Long) {
        sql.execSQL("DELETE FROM messages WHERE chat_internal_id = ? AND message_history_id < ?", arrayOf<Any>(chatInternalId, timestamp))
        sql.execSQL("UPDATE chats SET min_message_timestamp = ? WHERE chat_internal_id = ?", arrayOf<Any>(timestamp, chatInternalId))
    }

    /** [listener] hears once the writes have landed. */
    fun addCommitListener(listener: CommitListener) {
        commitListeners += listener
    }

    fun commit() {
        transaction.commit()
        commitListeners.forEach(CommitListener::onCommit)
    }

    override fun close() = transaction.close()

    fun interface CommitListener {
        fun onCommit()
    }

    /** The message this transaction sends, if any. */
    class ChangesCollector {
        var outgoingMessage: outgoing.OutgoingMessage? = null
    }

    inner class ChatRoles {
        fun updateRole(chatId: String, chatInternalId: Long, role: ChatRole) = sql.execSQL(
            "INSERT OR REPLACE INTO user_roles (chat_internal_id, version, role, rights) VALUES (?, ?, ?, ?)",
            arrayOf<Any>(chatInternalId, role.version, role.role, role.rights),
        )
    }

    inner class Users {
        fun save(user: UserData) = putUser(user)
    }

    inner class TimelineStore {
        val loadedRanges = LoadedRanges()
    }

    /** The newest message timestamp read of each chat. */
    inner class LoadedRanges {
        fun extendTo(chatInternalId: Long, timestamp: Long) = sql.execSQL(
            "UPDATE chats SET last_timestamp = MAX(COALESCE(last_timestamp, 0), ?) WHERE chat_internal_id = ?",
            arrayOf<Any>(timestamp, chatInternalId),
        )
    }

    companion object {
        private const val MICROS_IN_SECOND = 1_000_000.0

        /** A message's flags: sent by this client, not yet acknowledged by the server, marked important. */
        const val FLAG_OWN = 1L
        const val FLAG_PENDING = 2L
        const val FLAG_IMPORTANT = 4L
    }
}
