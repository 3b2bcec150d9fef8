package com.yandex.messaging.action

/** What a link or a start of the messenger asks it to do. */
sealed class MessagingAction {
    object NoAction : MessagingAction()

    object OpenChatList : MessagingAction()
}
