package com.yandex.messaging.internal.storage.messages

/**
 * The messagesDao() of the messenger database; its queries are added as their callers join.
 */
interface MessagesDao
