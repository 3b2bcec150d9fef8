package com.yandex.messaging.internal

/** What the cache knows of one chat: its names, kind, members and rights of the user in it. */
data class ChatInfo(
    val chatId: String,
    val name: String? = null,
    val description: String? = null,
    val avatarUrl: String? = null,
    val alias: String? = null,
    /** The other user of a private chat. */
    val addresseeId: String? = null,
    val isPublic: Boolean = false,
    val isPrivate: Boolean = false,
    val isChannel: Boolean = false,
    val isSavedMessages: Boolean = false,
    val isThread: Boolean = false,
    val isAdmin: Boolean = false,
    /** The user's rights in the chat: a mask of ChatRightsFlag bits. */
    val rights: Int = 0,
    val participantsCount: Long = 0,
    val membersCount: Long = 0,
    val version: Long = 0,
    /** Whether the chat has messages that mention the user since the user last read it. */
    val hasAnchorChanges: Boolean = false,
    val inviteLinkEnabled: Boolean = false,
    val isThreadParticipant: Boolean = false,
    val isInThreads: Boolean = false,
    /** How soon the chat answers, in seconds, when it says. */
    val responseTime: Long? = null,
    val isOwner: Boolean = false,
    val isHidden: Boolean = false,
    /** In a business chat, the profile that the user speaks as; the cached message whose author the chat addresses. */
    val profileId: String? = null,
    val chatInternalId: Long? = null,
    val msgInternalId: Long? = null,
    val isGroup: Boolean = false,
    /** Whether a public channel is open to all. */
    val publicChannelEnabled: Boolean = false,
    /** Whether the user may see and change what the chat's members may do. */
    val showSettings: Boolean = false,
    val hideSettings: Boolean = false,
    /** In a change of the chat's info: whether the chat becomes public, whether the channel does, and its new avatar. */
    val pubChat: Boolean? = null,
    val channelPublicity: Boolean? = null,
    val avatar: com.yandex.messaging.files.ImageFileInfo? = null,
) {
    /** The chat's kind as reports name it. */
    val chatType: String get() = when {
        isChannel -> "channel"
        isPrivate -> "private"
        else -> "group"
    }

    /** A group's title is the chat's name. */
    val groupTitle: String? get() = name

    val isBusiness: Boolean get() = profileId != null

    fun hasAddressee() = addresseeId != null

    fun hasMessageRef() = msgInternalId != null
}
