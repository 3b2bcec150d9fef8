package com.yandex.messaging.internal.storage.persistentqueue

/**
 * The persistentQueueDao() of the messenger database; its queries are added as their callers join.
 */
interface PersistentQueueDao
