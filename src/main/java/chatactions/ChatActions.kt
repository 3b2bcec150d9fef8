package chatactions

import com.yandex.messaging.ChatRequest

/** What an admin or member does to one chat's members at the server: adds users, or makes them admins. */
class ChatActions(private val chatRequest: ChatRequest, private val actions: com.yandex.messaging.internal.actions.ChatActions) {
    fun addAdmin(guid: String) = actions.addAdmin(chatRequest, guid)

    fun addMember(guid: String) = actions.addMember(chatRequest, guid)
}
