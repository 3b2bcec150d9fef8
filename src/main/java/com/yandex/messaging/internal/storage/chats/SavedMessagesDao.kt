package com.yandex.messaging.internal.storage.chats

/**
 * The savedMessagesDao() of the messenger database; its queries are added as their callers join.
 */
interface SavedMessagesDao
