package chatview

/** What a chat screen lets the user do with its messages; the messenger's own screens allow all. */
class ChatViewConfig(
    val isCopyLinkEnabled: Boolean = true,
    val isWriteEnabled: Boolean = true,
    val isForwardEnabled: Boolean = true,
    val isStarredEnabled: Boolean = true,
)
