package com.yandex.messaging.internal.entities

/**
 * The user's privacy settings at the server: for each thing that others may do, who may do it (0 everybody,
 * 1 contacts, 2 nobody); a setting the server never kept is open to everybody.
 */
class PrivacyBucket : ValueBucket("privacy") {

    /** The settings, in the order the settings screen shows them. */
    fun data(): List<PrivacyData> = KEYS.map { key -> PrivacyData(key, (value?.get(key) as? Number)?.toInt() ?: 0) }

    /** One setting: its [key] and who may ([type]); [handle] hands it to the handler's method for its key. */
    class PrivacyData(val key: String, var type: Int) {
        fun <T> handle(handler: Handler<T>): T = when (key) {
            PRIVATE_CHATS -> handler.privateChats()
            ONLINE_STATUS -> handler.onlineStatus()
            else -> handler.search()
        }
    }

    interface Handler<T> {
        fun privateChats(): T

        fun onlineStatus(): T

        fun search(): T
    }

    companion object {
        const val PRIVATE_CHATS = "private_chats"
        const val ONLINE_STATUS = "online_status"
        const val SEARCH = "search"
        val KEYS = listOf(PRIVATE_CHATS, ONLINE_STATUS, SEARCH)
    }
}
