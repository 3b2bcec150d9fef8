/*
 * Accumulates, for one database transaction, which chats, users, messages and timelines were
 * touched. It hands those collections to the transaction as payloads keyed by resource ids. Most
 * mark methods create their collection on first use and call putPayload only at that moment. Later
 * calls add to that same instance, so every id goes into the very object that was passed to
 * putPayload. The callers in this package use it after writing a message row, to record the chat's
 * timeline change.
 */
package com.yandex.messaging.internal.storage

import collection.LongSparseArray
import dbtransaction.Transaction
import ru.yandex.mobile.gasstations.R
import storageentities.TimelineEntry
import storageentities.TopupNoticeViewBinding
import timeline.TimelineChange
import java.util.concurrent.atomic.AtomicLong

class ChangesCollector(database: AppDatabase, transaction: Transaction) {
    val chatsTable = database.chatsTable()
    val storageHelper = database.storageHelper()
    val transaction = transaction

    /**
     * Created on first access only; that same access registers the empty map as the chat
     * translation payload, and lazy keeps it to one registration.
     */
    val chatTranslations by lazy {
        HashMap<Any, Any>().also {
            transaction.putPayload(
                R.id.payload_chat_translation_changed,
                it
            )
        }
    }

    var spamMarkerChatIds: HashSet<String>? = null
    var chatViewChanged: HashSet<String>? = null
    var chatMetadataChanged: HashSet<String>? = null
    var messageChanges: LongSparseArray<MutableSet<Long>>? = null
    var membersChanged: LongSparseArray<Any>? = null
    var timelineChanges: LongSparseArray<TimelineEntry>? = null
    var otherChanges: LongSparseArray<Any>? = null
    var usersChanged: HashSet<String>? = null
    var restrictionsChanged: HashSet<String>? = null
    var insertedChatIds: HashSet<Long>? = null
    var threadListFlag: Boolean? = null
    var chatMarkers: LongSparseArray<Any>? = null
    var extraChanges: LongSparseArray<TopupNoticeViewBinding>? = null
    var counter: AtomicLong? = null
    var pendingChatIds: HashSet<String>? = null
    var pendingLongIds: HashSet<Long>? = null
    var pendingStringIds: HashSet<String>? = null
    var longIds: HashSet<Long>? = null
    var timelineState: Any? = null

    fun markChatMetadataChanged(chatId: String) {
        // Unlike most markers here, this set is handed to putPayload on every call, not only when
        // it is first created.
        val ids = chatMetadataChanged ?: HashSet<String>().also { chatMetadataChanged = it }
        ids.add(chatId)
        transaction.putPayload(R.id.payload_chat_metadata_changed, ids)
    }

    fun markChatIdChanged(chatId: Long) {
        if (chatMarkers == null) {
            chatMarkers = LongSparseArray()
        }
        // Every marked chat maps to this collector itself, so the array works as a set of chat
        // ids; this method never passes it to putPayload.
        chatMarkers!!.put(chatId, this)
    }

    fun markChatInserted(chatId: Long) {
        // Registration happens only inside this first-use branch; later ids go into the same set
        // instance.
        if (insertedChatIds == null) {
            insertedChatIds = HashSet()
            transaction.putPayload(
                R.id.payload_chats_inserted,
                insertedChatIds!!
            )
        }
        insertedChatIds!!.add(chatId)
    }

    fun markChatViewChanged(chatId: String) {
        if (chatViewChanged == null) {
            chatViewChanged = HashSet()
            transaction.putPayload(
                R.id.payload_chat_view_changed,
                chatViewChanged!!
            )
        }
        chatViewChanged!!.add(chatId)
    }

    fun markMembersChanged(chatId: Long) {
        if (membersChanged == null) {
            membersChanged = LongSparseArray()
            transaction.putPayload(
                R.id.payload_members_changed,
                membersChanged!!
            )
        }
        // The stored value is the collector itself, so only the chat ids as keys carry
        // information, and marking a chat twice leaves one entry.
        membersChanged!!.put(chatId, this)
    }

    fun markMessageChanged(chatId: Long, messageId: Long) {
        if (messageChanges == null) {
            messageChanges = LongSparseArray()
            transaction.putPayload(
                R.id.payload_message_changed,
                messageChanges!!
            )
        }
        // Per-chat set of message ids, created on the first message of that chat; LinkedHashSet
        // keeps first-marked order and drops repeats, so marking (5,10), (5,11), (5,10) leaves
        // chat 5 with 10 then 11.
        val ids = messageChanges!!.get(
            chatId,
            null
        ) ?: LinkedHashSet<Long>().also { messageChanges!!.put(chatId, it) }
        ids.add(messageId)
    }

    fun markRestrictionsChanged(userId: String) {
        var ids = restrictionsChanged
        if (ids == null) {
            ids = HashSet()
            restrictionsChanged = ids
            transaction.putPayload(
                R.id.payload_restrictions_changed,
                ids
            )
        }
        ids.add(userId)
    }

    /**
     * No payload is registered for these ids; they stay only in pendingChatIds.
     */
    fun markChatPending(chatId: String) {
        var ids = pendingChatIds
        if (ids == null) {
            ids = HashSet()
            pendingChatIds = ids
        }
        ids.add(chatId)
    }

    fun markChatSpam(chatId: String) {
        if (spamMarkerChatIds == null) {
            spamMarkerChatIds = HashSet()
        }
        spamMarkerChatIds!!.add(chatId)
        // The payload is set again on every call, after the id is added.
        transaction.putPayload(
            R.id.payload_chat_spam_marker,
            spamMarkerChatIds!!
        )
    }

    fun markTimelineChanged(chatId: Long, change: TimelineChange?) {
        if (timelineChanges == null) {
            timelineChanges = LongSparseArray()
            transaction.putPayload(
                R.id.payload_timeline_changed,
                timelineChanges!!
            )
        }
        // One entry per chat collects all of that chat's changes in call order.
        var entry = timelineChanges!!.get(chatId, null)
        if (entry == null) {
            entry = TimelineEntry()
            timelineChanges!!.put(chatId, entry)
        }
        // The state is overwritten with the current timelineState on each call, so the last call
        // wins; a null change still creates the entry and refreshes its state without adding to
        // changes.
        entry.state = timelineState
        change?.let { entry.changes.add(it) }
    }

    fun markUserChanged(userId: String) {
        if (usersChanged == null) {
            usersChanged = HashSet()
            transaction.putPayload(
                R.id.payload_users_changed,
                usersChanged!!
            )
        }
        usersChanged!!.add(userId)
    }

    fun markThreadListChanged() {
        // Sets the payload to true on every call; nothing here records which threads changed.
        transaction.putPayload(
            R.id.payload_thread_list_changed,
            true
        )
    }
}
