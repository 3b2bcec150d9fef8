/*
 * Room database that exposes a StationDao; Room generates the concrete implementation.
 */
package ru.elranor.android.sdk.navigator.data.local

import androidx.room.RoomDatabase
import database.StationDao

internal abstract class AppDatabase: RoomDatabase() {

    abstract fun getCacheDao(): StationDao

}
