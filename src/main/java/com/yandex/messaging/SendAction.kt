package com.yandex.messaging

/** What a forwarded item does once a chat is chosen: [SHARE] sends texts or a file, [FORWARD] a chat's messages. */
enum class SendAction { SHARE, FORWARD }
