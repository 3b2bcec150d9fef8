/*
 * Stores each organization's list as one preference string of lines, each line being kind, id and
 * name joined by tabs. add and clearRecentItems rewrite that string and bump a counter;
 * recentItems maps the counter's flow, so the first collection and every later change reread and
 * parse the string.
 */
package com.yandex.messaging.internal.search

import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/**
 * The users and chats last opened from the global search, for each organization: the latest first,
 * each once, at most [MAX_ITEMS], kept in [preferences].
 */
class RecentsStorage(private val preferences: SharedPreferences) {

    private val changes = MutableStateFlow(0)

    fun add(orgId: Long?, item: GlobalSearchItem) {
        val line = when (item) {
            is GlobalSearchItem.UserItem -> listOf(USER, item.id, item.name)
            is GlobalSearchItem.ChatItem -> listOf(CHAT, item.id, item.name)
            else -> return
        }.joinToString(SEPARATOR)
        // Duplicates match on kind and id only: adding user 2 under a new name moves that line to
        // the top with the new name.
        val lines = listOf(line) + read(orgId).filter { it.split(SEPARATOR).take(2) != line.split(SEPARATOR).take(2) }
        // Only ten lines are kept, so adding an eleventh distinct item drops the oldest.
        preferences.edit { putString(key(orgId), lines.take(MAX_ITEMS).joinToString("\n")) }
        changes.value++
    }

    fun clearRecentItems(orgId: Long?) {
        preferences.edit { remove(key(orgId)) }
        changes.value++
    }

    /** The organization's recent items, told again after each change. */
    fun recentItems(orgId: Long?): Flow<List<GlobalSearchItem>> = changes.map {
        read(orgId).map { line ->
            val (kind, id, name) = line.split(SEPARATOR, limit = 3)
            if (kind == USER) GlobalSearchItem.UserItem(id, name) else GlobalSearchItem.ChatItem(id, name)
        }
    }

    private fun read(orgId: Long?): List<String> = preferences.getString(key(orgId), null)?.split("\n").orEmpty()

    /**
     * A null organization shares its key with organization 0.
     */
    private fun key(orgId: Long?) = "global_search_recents_${orgId ?: 0}"

    private companion object {
        const val MAX_ITEMS = 10
        const val SEPARATOR = "\t"
        const val USER = "u"
        const val CHAT = "c"
    }
}
