package chatrights

import com.yandex.messaging.internal.storage.chats.ChatRightsFlag

/** The rights of a user in a chat, as the bits of [ChatRightsFlag] in [mask]. */
class ChatRights(val mask: Int) {
    fun has(flag: ChatRightsFlag): Boolean = mask and flag.mask != 0

    override fun equals(other: Any?) = other is ChatRights && other.mask == mask

    override fun hashCode() = mask

    val canWrite get() = has(ChatRightsFlag.Write)
    val canEditMessage get() = has(ChatRightsFlag.EditMessage)
    val canMarkAsImportant get() = has(ChatRightsFlag.MarkAsImportant)
    val canWriteThreads get() = has(ChatRightsFlag.WriteThreads)
    val changeRights get() = has(ChatRightsFlag.Change)
    val write get() = canWrite
    val editMessage get() = canEditMessage
    val markAsImportant get() = canMarkAsImportant
    val pinMessage get() = has(ChatRightsFlag.PinMessage)
    val addUsers get() = has(ChatRightsFlag.AddUsers)
    val change get() = changeRights
    val writeThreads get() = canWriteThreads
    val manageMeetings get() = has(ChatRightsFlag.ManageMeetings)

    companion object {
        /** Every flag, in the order of its bit. */
        val CHAT_RIGHTS_VALUES: List<ChatRightsFlag> = ChatRightsFlag.entries

        /** The rights whose flags the map, by the server's names, sets true. */
        fun fromMap(map: Map<String, Boolean?>) =
            ChatRights(ChatRightsFlag.entries.filter { map[it.flagName] == true }.sumOf { it.mask })
    }
}
