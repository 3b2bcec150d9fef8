package com.yandex.messaging.internal.storage

import android.content.Context
import androidx.room.Room
import com.squareup.moshi.Moshi
import com.yandex.messaging.internal.storage.migration.migrations
import converters.ExistingAttachmentsConverter
import converters.ForwardsConverter
import converters.MentionedGuidsConverter
import converters.PayloadConverter
import converters.UriConverter
import converters.UriListConverter

/**
 * The messenger's cache: its Room database, opened on first use with the schema migrations, the
 * callback that seeds a new file and the type converters its DAOs need.
 */
class MessengerCacheStorage(context: Context, val moshi: dagger.Lazy<Moshi>) {

    private val appContext = context.applicationContext

    val database: AppDatabase2 by lazy {
        val moshi = moshi.get()
        Room.databaseBuilder(appContext, AppDatabaseRoom::class.java, DATABASE_NAME)
            .addMigrations(*migrations)
            .addCallback(AppDatabaseRoom.Callback2())
            .addTypeConverter(UriConverter())
            .addTypeConverter(UriListConverter(moshi))
            .addTypeConverter(ExistingAttachmentsConverter(moshi))
            .addTypeConverter(PayloadConverter(moshi))
            .addTypeConverter(MentionedGuidsConverter(moshi))
            .addTypeConverter(ForwardsConverter(moshi))
            .build()
    }

    fun beginTransaction() = CacheTransaction(database)

    companion object {
        const val DATABASE_NAME = "messenger_cache.db"
    }
}
