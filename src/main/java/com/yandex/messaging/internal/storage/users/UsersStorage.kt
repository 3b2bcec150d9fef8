package com.yandex.messaging.internal.storage.users

/** The users of the cache as names and avatars read them. */
class UsersStorage(private val usersDao: UsersDao) {
    fun getDisplayName(userId: String): String? = usersDao.getDisplayName(userId)

    fun getAvatarUri(userId: String): String? = usersDao.findByGuid(userId)?.avatarUrl
}
