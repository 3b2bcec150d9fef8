package com.yandex.messaging.internal.storage.users

/** The users the server has told about, kept in the cache. */
interface UsersDao {
    /** Keeps the user's name as the server gave it, in place of what was kept before. */
    fun putUser(userId: String, displayName: String, version: Long)

    fun getDisplayName(userId: String): String?

    /** The user's row as avatars read it, or null when the cache has not got the user. */
    fun findByGuid(userId: String): UserRow?

    class UserRow(val id: String, val name: String, val avatarUrl: String?)
}
