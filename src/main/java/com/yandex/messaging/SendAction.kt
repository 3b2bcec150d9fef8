package com.yandex.messaging

/** What a forwarded item does once a chat is chosen. */
enum class SendAction { SHARE }
