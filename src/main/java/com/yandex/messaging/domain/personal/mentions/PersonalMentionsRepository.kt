/*
 * Keeps one chat's mention timestamps in an in-memory set that is loaded from the database on
 * first use, and applies every change to the set, the optional state flow and the database
 * together. Additions and removals must run on the logic looper. They stop early when there is
 * nothing to change, and otherwise do their work inside one database transaction.
 */
package com.yandex.messaging.domain.personal.mentions

import android.os.Looper
import chats.PersistentChat
import com.yandex.messaging.internal.storage.AppDatabase2
import com.yandex.messaging.internal.storage.personal.PersonalMentionsEntity
import kotlinx.coroutines.flow.MutableStateFlow
import logging.ErrorLogger
import java.util.TreeSet

class PersonalMentionsRepository(
    private val persistentChat: PersistentChat,
    private val appDatabase: AppDatabase2,
    private val logicLooper: Looper,
) {

    private val mentionsDao = appDatabase.personalMentionsDao()
    private var mentionsFlow: MutableStateFlow<TreeSet<Long>>? = null

    /**
     * Loaded once for this chat id, then changed in place by the add and remove methods.
     */
    private val mentionsCache = lazy {
        mentionsDao.loadMentions(persistentChat.chatId).toMutableSet()
    }

    fun addMentions(newMentions: Set<Long>) {
        ErrorLogger.checkLooper(Looper.myLooper(), logicLooper)
        newMentions.forEach {
            ErrorLogger.assertTrue(null, it > 0)
            // 2^53 - 1, the largest integer a double holds exactly
            ErrorLogger.assertTrue(null, it < 9007199254740991L)
        }

        val currentMentions = getMentions()
        // For example, with current {5, 7} and new {7}, nothing is written.
        if (currentMentions.containsAll(newMentions)) {
            return
        }

        // For example, new {5, 9} with current {5} makes one entity, for 9.
        val newEntities = (newMentions - currentMentions)
            .map {
                PersonalMentionsEntity(
                    0L,
                    persistentChat.chatId,
                    it,
                    persistentChat.isThread(),
                )
            }
        // The cache and flow are updated before the insert. The commit only happens if the insert
        // returns normally.
        appDatabase.openTransaction().use {
            getMentionEntities().addAll(newEntities)
            mentionsFlow?.value = getMentions()
            mentionsDao.insertMentions(newEntities)
            it.commit()
        }
    }

    fun getMentions(): TreeSet<Long> {
        // Builds a fresh sorted copy on each call, so callers can't change the cache through it.
        return TreeSet(getMentionEntities().map { it.messageTimestamp })
    }

    fun removeMentionsBefore(ts: Long) {
        ErrorLogger.checkLooper(Looper.myLooper(), logicLooper)
        if (ts <= 0) {
            return
        }
        if (getMentions().isEmpty()) {
            return
        }

        // For example, with mentions {3, 8, 12} and ts 8, two are removed. The cutoff is
        // inclusive.
        val countToRemove = getMentions().count { it <= ts }
        if (countToRemove == 0) {
            return
        }

        appDatabase.openTransaction().use {
            getMentionEntities().removeAll { it.messageTimestamp <= ts }
            mentionsFlow?.value = getMentions()
            mentionsDao.deleteBefore(persistentChat.chatId, ts)
            ErrorLogger.verify()
            it.commit()
        }
    }

    fun removeSingleMention(ts: Long) {
        ErrorLogger.checkLooper(Looper.myLooper(), logicLooper)
        if (ts <= 0) {
            return
        }
        if (!getMentions().contains(ts)) {
            return
        }

        appDatabase.openTransaction().use {
            // Removes every cached entity with this timestamp.
            getMentionEntities().removeAll { it.messageTimestamp == ts }
            mentionsFlow?.value = getMentions()
            mentionsDao.deleteSingle(persistentChat.chatId, ts)
            ErrorLogger.verify()
            it.commit()
        }
    }

    fun clear() {
        // Long.MAX_VALUE lies above every stored timestamp, so this goes through the same checks
        // and removes all mentions. An empty set returns early without a transaction.
        removeMentionsBefore(Long.MAX_VALUE)
    }

    private fun getMentionEntities() = mentionsCache.value
}
