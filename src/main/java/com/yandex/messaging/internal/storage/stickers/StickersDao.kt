package com.yandex.messaging.internal.storage.stickers

/**
 * The stickersDao() of the messenger database; its queries are added as their callers join.
 */
interface StickersDao
