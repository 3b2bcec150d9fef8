package com.yandex.messaging.internal.storage.chats

/**
 * The threadsDao() of the messenger database; its queries are added as their callers join.
 */
interface ThreadsDao
