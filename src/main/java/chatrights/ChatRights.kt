package chatrights

import com.yandex.messaging.internal.storage.chats.ChatRightsFlag

/** The rights of a user in a chat, as the bits of [ChatRightsFlag] in [mask]. */
class ChatRights(val mask: Int) {
    fun has(flag: ChatRightsFlag): Boolean = mask and flag.mask != 0

    override fun equals(other: Any?) = other is ChatRights && other.mask == mask

    override fun hashCode() = mask

    companion object
}
