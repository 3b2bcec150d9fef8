package com.yandex.messaging.ui.selectusers

/** What the user picker does with a picked user: adds them to the chat, or makes them its admin. */
enum class RequestUserForActionBehaviour {
    ADD_TO_CHAT,
    ADD_ADMIN,
}
