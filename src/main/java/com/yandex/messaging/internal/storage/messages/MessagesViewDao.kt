package com.yandex.messaging.internal.storage.messages

/**
 * The messagesViewDao() of the messenger database; its queries are added as their callers join.
 */
interface MessagesViewDao
