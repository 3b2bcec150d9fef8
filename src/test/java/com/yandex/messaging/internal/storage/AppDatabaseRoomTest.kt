/*
 * Tests the messenger's Room database, opened through MessengerCacheStorage. The migration test
 * drops chat_miniapp and sets the file to schema version 49, then reopens it and checks the table
 * works again. All database work runs on one worker thread. Every database opened is kept in
 * opened, and the @After hook closes them on that thread before shutting the worker down. The
 * second test checks that UserEntity keeps its reduced version and version apart.
 */
package com.yandex.messaging.internal.storage

import androidx.room.RoomDatabase
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.yandex.messaging.internal.storage.users.UserEntity
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseRoomTest {

    /**
     * Moshi with Kotlin reflection, handed to the storage through its factory lambda.
     */
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * Databases opened so far; closeAll empties it so the same file can be reopened.
     */
    private val opened = ArrayList<AppDatabase2>()

    /** The database refuses the main thread, as the SDK's own callers run it off it. */
    private fun <T> onWorker(block: () -> T): T = worker.submit(block).get()

    private fun open(): AppDatabase2 =
        MessengerCacheStorage(RuntimeEnvironment.getApplication()) { moshi }.database.also { opened.add(it) }

    @After
    fun close() {
        onWorker { closeAll() }
        worker.shutdown()
    }

    private fun closeAll() {
        opened.forEach { (it as RoomDatabase).close() }
        opened.clear()
    }

    @Test
    fun version49DatabaseMigratesAndPassesTheSchemaCheck() = onWorker {
        (open() as RoomDatabase).openHelper.writableDatabase.apply {
            // Dropping the table and setting user_version to 49 makes the file look like an older
            // schema on the next open.
            execSQL("DROP TABLE chat_miniapp")
            version = 49
        }
        // The file must be closed first, so the next open reads version 49 and runs the migration.
        closeAll()
        val db = open() as RoomDatabase
        // The insert succeeds only if the migration brought chat_miniapp back with both columns,
        // with miniapp_url allowing NULL.
        db.openHelper.writableDatabase.execSQL("INSERT INTO chat_miniapp(chat_id, miniapp_url) VALUES('c', NULL)")
        // nextInternalId must still give 1 on the migrated database.
        assertEquals(1L, (db as AppDatabase2).nextInternalId())
    }

    @Test
    fun userRowKeepsItsReducedVersion() {
        // Reduced version 3 and version 5 differ, so a mix-up of the two fields would fail.
        val user = UserEntity("1", "Driver", null, null, null, "Driver", null, null, null, 3L, 5L, null, null, null, "driver", null, null, null, false, false, false, false, false)
        assertEquals(3L, user.userReducedVersion)
        assertEquals(5L, user.version)
    }
}
