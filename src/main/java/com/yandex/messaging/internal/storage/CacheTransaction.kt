package com.yandex.messaging.internal.storage

import com.yandex.messaging.internal.entities.UserData
import java.io.Closeable

/** Writes to the cache that land together on commit(); closed without a commit, none of them lands. */
class CacheTransaction(private val database: AppDatabase2) : Closeable {
    private val transaction = database.openTransaction()

    fun putUser(user: UserData) = database.usersDao().putUser(user.userId, user.displayName ?: user.userId, user.version)

    fun commit() = transaction.commit()

    override fun close() = transaction.close()
}
