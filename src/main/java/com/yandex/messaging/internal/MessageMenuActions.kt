package com.yandex.messaging.internal

/** What the message menu may offer for one message, told by the menu's state each time it changes. */
interface MessageMenuActions {
    /** How a message's actions act: the same for every message the server keeps. */
    enum class MessageActionsBehaviour { Default }

    fun onCanBeReported(canBeReported: Boolean, isChannel: Boolean)
    fun onAuthorCanBeBlocked(author: String?)
    fun onCanBeDeleted(serverMessageRef: ServerMessageRef?, behaviour: MessageActionsBehaviour)
    fun onCanReplyInThread(serverMessageRef: ServerMessageRef?)
    fun onCanBePinned(serverMessageRef: ServerMessageRef?)
    fun onLinkAvailable(link: String?)
    fun onCanBeReplied(serverMessageRef: ServerMessageRef?)
    fun onCanRetry(canRetry: Boolean)
    fun onCanBeForwarded(serverMessageRef: ServerMessageRef?)
    fun onCanShowThread(serverMessageRef: ServerMessageRef?)
    fun onCanBeEdited(serverMessageRef: ServerMessageRef?)
    fun onCanBeStarred(isStarred: Boolean?)
    fun onCanBeCanceled(canBeCanceled: Boolean)
    fun onReset()
}
