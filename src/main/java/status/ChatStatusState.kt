package status

import kotlinx.coroutines.flow.MutableStateFlow

/** The users whose statuses the cache holds. */
class ChatStatusState(val userIds: List<String>)

/** The users' statuses as the chat screens show them, read again from [storage] when they change. */
class ChatStatusHolder(val storage: Storage) {
    val state = MutableStateFlow<ChatStatusState?>(null)

    fun interface Storage {
        fun selectUserIds(): List<String>
    }
}
