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

    fun beginTransaction() = CacheStorageTransaction(database, moshi.get())

    fun editHistoryTimestampsDao() = database.editHistoryCacheTimestampsDao()

    private val room get() = database as androidx.room.RoomDatabase

    /** The cache as the change observers read it. */
    val cache get() = this

    fun restrictions() = Restrictions()

    /** The users this user has blocked. */
    inner class Restrictions {
        fun selectAll() = room.queryRows("SELECT user_id FROM restrictions WHERE blacklisted = 1") { it.getString(0) }
    }

    fun isUserRestricted(userId: String) =
        room.queryRows("SELECT 1 FROM restrictions WHERE user_id = ? AND blacklisted = 1", userId) { true }.isNotEmpty()

    /** The stored chat under [internalId]; one with another user is private. */
    fun chatInfo(internalId: Long) =
        room.queryRows("SELECT chat_id, name, addressee_id FROM chats WHERE chat_internal_id = ?", internalId) {
            val chatId = it.getString(0)
            val addresseeId = it.getStringOrNull(2)
            com.yandex.messaging.internal.ChatInfo(
                chatId, it.getStringOrNull(1), addresseeId = addresseeId, isPrivate = addresseeId != null,
                isChannel = com.yandex.messaging.internal.entities.ChatNamespaces.isChannel(chatId),
            )
        }.single()

    /** The chat [chatId] as the cache keeps it, or null when it keeps none; read off the main thread, as Room wants, even when asked on it. */
    fun getChatInfo(chatId: String) = kotlinx.coroutines.runBlocking(kotlinx.coroutines.Dispatchers.IO) {
        room.queryRows("SELECT chat_internal_id FROM chats WHERE chat_id = ?", chatId) { it.getLong(0) }.singleOrNull()?.let(::chatInfo)
    }

    /** The chat's message that this client sent under [ref]'s payload id. */
    fun queryLocalMessage(chatInternalId: Long, ref: com.yandex.messaging.internal.LocalMessageRef) = CacheMessageCursor(
        room.query("SELECT $MESSAGE_COLUMNS FROM messages WHERE chat_internal_id = ? AND message_id = ?", arrayOf<Any?>(chatInternalId, ref.messageId)),
        moshi.get(),
    )

    /** The chat's message at the timestamp that a reply quotes. */
    fun queryMessage(chatInternalId: Long, query: queries.ReplyTimestampQuery) = CacheMessageCursor(
        room.query("SELECT $MESSAGE_COLUMNS FROM messages WHERE chat_internal_id = ? AND message_history_id = ?", arrayOf<Any?>(chatInternalId, query.timestamp)),
        moshi.get(),
    )

    companion object {
        const val DATABASE_NAME = "messenger_cache.db"
        private const val MESSAGE_COLUMNS = "flags, message_history_id, author, data"
    }
}
