package meetings

import com.yandex.messaging.internal.ChatInfo

/** Meetings (video meetings in chats), which need the meetings plugin that this program does not ship. */
object Meetings {
    class MeetingsInteractor {
        /** Whether the chat's members can start meetings: never without the plugin. */
        fun isMeetingsEnabled(chatInfo: ChatInfo): Boolean = false
    }
}
