package com.yandex.messaging.internal.storage.users

import androidx.room.RoomDatabase

/**
 * UsersDao over the messenger database, written as Room would generate it.
 */
class UsersDaoImpl(private val database: RoomDatabase) : UsersDao
