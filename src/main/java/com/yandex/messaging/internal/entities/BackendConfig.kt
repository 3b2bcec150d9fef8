package com.yandex.messaging.internal.entities

/**
 * The messenger server's settings, with the values used until the server sends its own.
 */
class BackendConfig(
    val hiddenNamespaces: Set<Int> = emptySet(),
    val noPhoneNamespaces: Set<Int> = emptySet(),
    val reactionsConfig: ReactionsConfig = ReactionsConfig(),
) {
    /** The reactions offered first in a message's menu, by type. */
    class ReactionsConfig(val reactions: List<Int> = listOf(1, 2, 3, 4, 5, 6))

    /** Where a feature of the server is restricted; the server's restrictions carry no fields the SDK reads yet. */
    class Restrictions

    /** Poll messages: where they are restricted. */
    class PollMessagesConfig(val restrictions: Restrictions = Restrictions())

    /** Starred messages: where they are restricted. */
    class StarredMessagesConfig(val restrictions: Restrictions = Restrictions())

    /** Message translations: where they are restricted. */
    class TranslationsConfig(val restrictions: Restrictions = Restrictions())

    /** Voice messages. */
    class VoiceMessagesConfig {
        /** The chats where voice messages may be sent: chats with bots, private chats, and chats of these namespaces. */
        class EnabledChats(
            val chatsWithBot: Boolean = true,
            val privateChats: Boolean = true,
            val channelNamespaces: List<Int> = emptyList(),
            val groupsNamespaces: List<Int> = emptyList(),
        )
    }

    companion object {
        @JvmStatic
        fun getDefault(): BackendConfig = BackendConfig()
    }
}
