package com.yandex.messaging.internal.storage

import androidx.room.RoomDatabase
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseRoomTest {

    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val worker = Executors.newSingleThreadExecutor()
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
    fun createdDatabaseHandsOutSeededAndStableIds() = onWorker {
        val db = open()
        assertEquals(1L, db.nextInternalId())
        val chatId = db.getChatInternalId("chat-a")
        assertEquals(chatId, db.getChatInternalId("chat-a"))
        assertTrue(db.getChatInternalId("chat-b") != chatId)
    }

    @Test
    fun adminsAndMembersAreReplacedPerChat() = onWorker {
        val db = open()
        db.adminsDao().updateAdmins(7, arrayOf("u1", "u2"))
        db.adminsDao().updateAdmins(8, arrayOf("u9"))
        db.adminsDao().updateAdmins(7, arrayOf("u3", "u1"))
        assertEquals(listOf("u3", "u1"), db.adminsDao().getAdminIds(7))
        assertEquals(listOf("u9"), db.adminsDao().getAdminIds(8))

        db.membersDao().updateMembers(7, arrayOf("u1", "u2"), longArrayOf(0, 1))
        assertEquals(2, db.membersDao().countMembers(7))
        db.membersDao().deleteMember(7, "u2")
        assertFalse(db.membersDao().hasMember(7, "u2"))
        assertTrue(db.membersDao().hasMember(7, "u1"))
    }

    @Test
    fun listenersHearOnlyTheOutermostCommit() = onWorker {
        val db = open()
        val heard = ArrayList<Map<Int, Any>>()
        db.addListener { heard.add(it) }
        val snapshot = db.takeSnapshot()
        db.transaction { it.adminsDao().updateAdmins(1, arrayOf("u1")) }
        assertEquals(1, heard.size)
        assertTrue(snapshot.isChanged())
    }

    @Test
    fun aTransactionWaitingOnAnotherThreadsIsOutermostOnItsOwn() {
        val db = onWorker { open() }
        val heard = ArrayList<Map<Int, Any>>()
        db.addListener { synchronized(heard) { heard.add(it) } }
        val open = onWorker { db.openTransaction() }
        val threads = ArrayList<Thread>()
        val other = Executors.newSingleThreadExecutor { Thread(it).also(threads::add) }
        // It waits for the worker's transaction to end before its own begins.
        val waiting = other.submit { db.transaction { it.adminsDao().updateAdmins(2, arrayOf("u2")) } }
        val thread = threads.single()
        val waits = setOf(Thread.State.WAITING, Thread.State.TIMED_WAITING, Thread.State.BLOCKED)
        for (attempt in 0 until 500) {
            if (thread.state in waits) break
            Thread.sleep(10)
        }
        assertTrue(thread.state.toString(), thread.state in waits)
        onWorker { open.commit() }
        waiting.get()
        other.shutdown()
        assertEquals(2, synchronized(heard) { heard.size })
    }

    @Test
    fun version49DatabaseMigratesAndPassesTheSchemaCheck() = onWorker {
        (open() as RoomDatabase).openHelper.writableDatabase.apply {
            execSQL("DROP TABLE chat_miniapp")
            version = 49
        }
        closeAll()
        val db = open() as RoomDatabase
        db.openHelper.writableDatabase.execSQL("INSERT INTO chat_miniapp(chat_id, miniapp_url) VALUES('c', NULL)")
        assertEquals(1L, (db as AppDatabase2).nextInternalId())
    }

    @Test
    fun flushEmptiesAndClosesTheDatabase() = onWorker {
        val db = open()
        db.adminsDao().updateAdmins(1, arrayOf("u1"))
        db.flush()
        assertFalse(db.isWritable())
        assertNull(db.runWithReadLock { it.adminsDao().getAdminIds(1) })
        assertEquals(emptyList<String>(), open().adminsDao().getAdminIds(1))
    }
}
