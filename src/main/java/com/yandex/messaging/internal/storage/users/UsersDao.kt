package com.yandex.messaging.internal.storage.users

/**
 * The usersDao() of the messenger database; its queries are added as their callers join.
 */
interface UsersDao
