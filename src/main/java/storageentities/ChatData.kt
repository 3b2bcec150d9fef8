package storageentities

/** A chat as the cache keeps it, with its kind and what its flags allow. */
class ChatData(
    val internalId: Long,
    val chatId: String,
    val name: String?,
    val isGroup: Boolean,
    val isChannel: Boolean,
    val isBlacklisted: Boolean,
    val isStartChatDisabled: Boolean,
    val isGroupChatDisabled: Boolean,
    val addresseeId: String?,
    val isTransient: Boolean,
    val hasReason: Boolean,
    val parentInternalId: Long?,
    val parentMessageTimestamp: Long?,
)
