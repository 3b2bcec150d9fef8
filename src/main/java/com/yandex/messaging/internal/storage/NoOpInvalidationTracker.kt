package com.yandex.messaging.internal.storage

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase

/**
 * The invalidation tracker the messenger database puts in place of Room's: it watches no table,
 * since the database tells its own listeners of each commit.
 */
class NoOpInvalidationTracker(database: RoomDatabase) : InvalidationTracker(database, emptyMap(), emptyMap())
