package com.yandex.messaging.internal.entities

/**
 * A message forwarded with an outgoing one: the chat it comes from and its timestamp there.
 */
class ForwardMessageRef(val chatId: String, val timestamp: Long)
